/*
 * Adds no members; all behavior comes from the support library FileProvider.
 */
package com.selbevel.twineffect.cloneyourself.util;

public class GenericFileProvider extends android.support.v4.content.FileProvider {
}
