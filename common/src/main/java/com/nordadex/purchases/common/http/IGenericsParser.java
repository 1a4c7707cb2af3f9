/*
 * Turns a response string into an object of the given class.
 */
package com.nordadex.purchases.common.http;

public interface IGenericsParser
{
    <T> T transform(String response, Class<T> tClass);
}
