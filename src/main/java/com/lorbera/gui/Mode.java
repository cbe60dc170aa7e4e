/*
 * States a pending entry can be in: viewing a list, awaiting key=value, or awaiting yes/no.
 */
package com.lorbera.gui;

enum Mode { VIEW_ONLY, EDIT, DELETE }
