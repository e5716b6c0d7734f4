// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): the script namespace for logging.
package com.pelmevex.android.service;

public class Logger {
}
