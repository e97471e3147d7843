/*
 * Plain stand-in for the native diagnostic engine's connection state (part of the engine's Java
 * face, see MyExport): what the last connection attempt to the VCI left behind.
 */
package com.ralmezo.platform;

public class ConnectState {
}
