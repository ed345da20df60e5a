// Stand-in for the Wikitude SDK's camera settings: only the constants the project names.
package com.wikitude.common.camera;

public class CameraSettings
{
    public enum CameraPosition { DEFAULT }

    public enum CameraResolution { AUTO }

    public enum CameraFocusMode { CONTINUOUS }
}
