package com.symeza.symeza.cn_sy_10125;

/**
 * Declares no fields or methods, so it adds nothing beyond Object.
 */
public class AliYunLocationService {
}
