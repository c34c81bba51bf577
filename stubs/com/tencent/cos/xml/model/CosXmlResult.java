/*
 * Stand-in for Tencent COS's result: the object's URL.
 */
package com.tencent.cos.xml.model;

public class CosXmlResult {

    public String accessUrl;
}
