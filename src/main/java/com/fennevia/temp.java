/*
 * Declares an empty public class with no fields or methods.
 */
package com.fennevia;

public class temp
{
}
