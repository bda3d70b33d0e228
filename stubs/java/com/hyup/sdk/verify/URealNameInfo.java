package com.hyup.sdk.verify;

/**
 * Part of the HYUP stand-in: a type that its listener names; the stand-in never makes one.
 */
public class URealNameInfo {
}
