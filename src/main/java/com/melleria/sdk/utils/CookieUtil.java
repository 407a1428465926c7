/*
 * Builds MD5 digests over fixed-format concatenations of caller strings, for use as cookie and
 * signature values. Most methods wrap their inputs as "(a%b%...)" and append the current date from
 * DateUtil.getDateStrCompact, so the producer and the checker must use the same date string to get
 * matching digests. The login variant leaves out the date, so its digest repeats for the same
 * inputs. On any exception these wrapped methods return "".
 */
package com.melleria.sdk.utils;

import com.melleria.base.utils.AesUtil;
import com.melleria.base.utils.DateUtil;
import com.melleria.base.utils.MD5Util;

import java.util.Date;

/**
 * @Description cookie加密工具
 */
public class CookieUtil {

    /**
     * @Description 创建充支付的cookie
     * 
     * @param subject 订单标题
     * @param description 订单描述
     * @param payAmount 总金额
     * @return 三个参数与密钥拼接后的md5
     */
    public static String createPayCookie(String subject, String description, String payAmount) {
        // There is no separator between the fields, so ("ab","c","1") and ("a","bc","1") produce
        // the same digest. The value of G3 is appended last.
        return MD5Util.getMd5(subject + description + payAmount
                + AesUtil.G3());
    }
    
    /**
     * 加密请求路径及参数及时间戳
     * @return 加密后的路径字符串
     */
    public static String encryptMobileCookie(String msg, String date) {
        // If hashing throws, the result stays "" because the catch block is empty.
        String result = "";
        try {
            // For example, msg "a" and date "b" hash "(a%b%" plus the current compact date plus
            // ")". A null argument appends the text "null".
            result = MD5Util.getMd5(new StringBuffer("").append("(").append(msg)
                    .append("%").append(date).append("%").append(DateUtil.getDateStrCompact(new Date()))
                    .append(")").toString());
        } catch (Exception e) {
        }  
        return result;
    }
    
    
    /**
     * 加密请求路径及参数及时间戳
     * @return 加密后的路径字符串
     */
    public static String encryptMobileCookie(String msg, String signMsg, String date) {
        String result = "";
        try {
            // The layout matches the two-argument form, with signMsg placed between msg and date.
            result = MD5Util.getMd5(new StringBuffer("").append("(").append(msg)
                    .append("%").append(signMsg).append("%").append(date).append("%")                    
                    .append(DateUtil.getDateStrCompact(new Date())).append(")").toString());
        } catch (Exception e) {
        }  
        return result;
    }
    
    /**
     * 加密消息及时间戳
     * @return 加密后的字符串
     */
    public static String encryptMsg(String msg, String pk) {
        String result = "";
        try {
            // The input layout is the same as in encryptMsgMd5 below, so both return equal digests
            // when they see the same date string.
            result = MD5Util.getMd5(new StringBuffer("").append("(").append(msg)
                    .append("%").append(pk).append("%").append(DateUtil.getDateStrCompact(new Date())).append(")").toString());
        } catch (Exception e) {
        }  
        return result;
    }

    public static String encryptMsgMd5(String msg, String pk) {
        String result = "";
        try {
            result = MD5Util.getMd5(new StringBuffer("").append("(").append(msg)
                    .append("%").append(pk).append("%").append(DateUtil.getDateStrCompact(new Date())).append(")").toString());
        } catch (Exception e) {
        }
        return result;
    }
    
    /**
     * 加密登录信息
     * @return 加密后的字符串
     */
    public static String encryptLoginCookie(String msg, String mobile, String key) {
        String result = "";
        try {
            // There is no current-date component here, so the same msg, mobile and key produce the
            // same digest.
            result = MD5Util.getMd5(new StringBuffer("").append("(").append(msg)
                    .append("%").append(mobile).append("%").append(key)
                    .append(")").toString());
        } catch (Exception e) {
        }  
        return result;
    }
    
}
