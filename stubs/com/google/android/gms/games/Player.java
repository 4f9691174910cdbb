/*
 * Stand-in for Google Play services' Player (see Games): the signed-in player.
 */
package com.google.android.gms.games;

/**
 * Empty class here. Play services' Player is an interface.
 */
public class Player {
}
