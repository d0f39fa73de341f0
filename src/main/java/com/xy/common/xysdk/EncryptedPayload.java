/*
 * Maps the JSON keys o and t of an encrypted result onto data and key, ready for AESdecrypt.
 */
package com.xy.common.xysdk;

import com.google.gson.annotations.SerializedName;

/**
 * 加密返回的 result：o 为密文，t 为解密用的另一半，交给 StringUtils.AESdecrypt(data, key)
 */
public class EncryptedPayload {

    @SerializedName("o")
    public String data;

    @SerializedName("t")
    public String key;
}
