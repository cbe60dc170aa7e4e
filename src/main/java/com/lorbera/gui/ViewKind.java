/*
 * The three variable scopes a View can target.
 */
package com.lorbera.gui;

enum ViewKind { SERVER, WORLD, PLAYER }
