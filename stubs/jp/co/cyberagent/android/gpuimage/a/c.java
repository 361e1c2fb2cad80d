// Stand-in for the GPU image library's no-argument filter a.c (the bar's "Twice" entry): pass-through here.
package jp.co.cyberagent.android.gpuimage.a;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class c extends GPUImageFilter {
}
