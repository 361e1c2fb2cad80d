// Stand-in for the GPU image library's filter base under its shrunk name a.b: a GPUImageFilter.
package jp.co.cyberagent.android.gpuimage.a;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class b extends GPUImageFilter {
    public b() {
        super();
    }

    public b(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
