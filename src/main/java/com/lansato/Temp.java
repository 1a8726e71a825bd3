/*
 * Empty placeholder class with no fields, methods or behaviour.
 */
package com.lansato;

public class Temp {}
