/*
 * Holds no fields; AbstractCommand exposes one through getResponseData.
 */
package com.miratia.drawingboard.library.data;

public class ResponseData {
}
