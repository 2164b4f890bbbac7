/*
 * Lists the monetization modes; FREE is its only value.
 */
package com.proxy.eve;

public enum MonetizationType
{
    FREE;
}
