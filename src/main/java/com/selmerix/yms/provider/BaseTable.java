/*
 * Empty class that gives the message tables the _ID and _COUNT names through TableColumns.
 */
package com.selmerix.yms.provider;

public class BaseTable implements TableColumns 
{
}
