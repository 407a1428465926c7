package peldatra;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Provides the shared executor
 */
public class ExecutorProvider
{
    /**
     * One cached thread pool for the whole process
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    /**
     * @return the shared executor
     */
    public static Executor executor()
    {
        return EXECUTOR;
    }
}
