// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): the "doubleclick" ad source.
package com.pelmevex.android.service.impl;

class DoubleClickAdProvider extends TemplateAdProvider {
}
