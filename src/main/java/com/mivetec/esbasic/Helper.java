package com.mivetec.esbasic;

/**
 * Helper类，辅助类
 */
public class Helper {

}
