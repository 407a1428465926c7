/*
 * Recovers an order id from a DES-encrypted value by keeping the text before the first "%", and
 * returns the input unchanged if it is blank, decrypts to blank or has no "%".
 */
package com.melleria.sdk.plug.util;

import com.melleria.base.utils.DesUtil;
import com.melleria.base.utils.PreCheck;

public class OrderUtils {

    public static String getDecryptedOrderId(String orderId) {
        if (PreCheck.isAnyBlankOrNull(orderId)) {
            return orderId;
        }
        String decryptedOrderId = DesUtil.decrypt(orderId);
        if (PreCheck.isAnyBlank(decryptedOrderId) || !decryptedOrderId.contains("%")) {
            return orderId;
        }
        // For example, a decrypted value of "A123%x" gives "A123".
        return decryptedOrderId.substring(0, decryptedOrderId.indexOf("%"));
    }
}
