/*
 * An empty package-private class with no fields or methods.
 */
package com.baijiayun.player;

class EmptyHolder
{
}
