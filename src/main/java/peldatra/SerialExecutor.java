package peldatra;

import java.util.concurrent.Executor;

/**
 * Serial executor, runs runnables one by one on the shared executor with
 * automatic scheduling of the next one
 */
public class SerialExecutor implements Executor
{
    /**
     * Guarded by this object's lock: at most one task runs and one waits.
     */
    public Runnable active;
    public Runnable pending;

    /**
     * Executes the runnable using serial execution service
     * 
     * @param runnable Runnable to execute on the shared executor
     */
    @Override
    public synchronized void execute(Runnable runnable)
    {
        if (active == null) /* If no scheduled sequence is active then start it */
        {
            active = wrap(runnable);
            ExecutorProvider.executor().execute(active);
        }
        else
        if (pending == null) /* Only one task waits; others are dropped while one is pending */
            pending = wrap(runnable);
    }

    /**
     * Wraps the runnable task into the serial scheduling sequence
     * 
     * @param runnable Runnable to wrap into the serial executor
     * @return Runnable wrapper
     */
    public final Runnable wrap(Runnable runnable)
    {
        return () ->
        {
            try
            {
                runnable.run();
            }
            finally
            {
                // Runs even when the task throws; otherwise active stays set, the waiting task
                // never runs and every later one is dropped.
                scheduleNext();
            }
        };
    }

    /**
     * Schedules the next sequence of serially executed events
     */
    public final synchronized void scheduleNext()
    {
        // When nothing waits, active becomes null, so the next execute call starts a new sequence.
        if ((active = pending) != null)
        {
            pending = null;
            ExecutorProvider.executor().execute(active);
        }
    }
}
