/*
 * Empty class declaring no fields, constructors or methods.
 */
package com.selmebex.datacrypt;

public class WebURL {
}
