/*
 * Another final class that declares nothing inside it.
 */
package com.app.core;

public final class Tag
{
}
