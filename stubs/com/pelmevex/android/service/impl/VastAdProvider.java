// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): the "vast" ad source.
package com.pelmevex.android.service.impl;

class VastAdProvider extends TemplateAdProvider {
}
