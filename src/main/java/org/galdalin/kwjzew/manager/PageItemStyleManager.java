/*
 * Declares a public class with no fields, constructors or methods.
 */
package org.galdalin.kwjzew.manager;

public class PageItemStyleManager
{
}
