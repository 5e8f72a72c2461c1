/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.baijiayun.player;

class PlayerAuxTask
{
}
