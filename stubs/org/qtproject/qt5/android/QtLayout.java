// Stand-in for Qt's QtLayout (the host's layout class): only its LayoutParams with x and y.
package org.qtproject.qt5.android;

import android.view.ViewGroup;

public class QtLayout
{
    public static class LayoutParams extends ViewGroup.LayoutParams
    {
        public int x;
        public int y;

        public LayoutParams(int x, int y, int width, int height)
        {
            super(width, height);
            this.x = x;
            this.y = y;
        }
    }
}
