// Stand-in for the Wikitude SDK's start configuration of an AR view: keeps what is set.
package com.wikitude.architect;

import com.wikitude.common.camera.CameraSettings;

/**
 * Unlike the Wikitude SDK class, whose settings configure the AR view's license and camera, this
 * stub only stores each value and reports it through toString.
 */
public class ArchitectStartupConfiguration
{
    private String m_licenseKey;
    private int m_features;
    private CameraSettings.CameraPosition m_position;
    private CameraSettings.CameraResolution m_resolution;
    private CameraSettings.CameraFocusMode m_focusMode;
    private float m_focusDistance;

    public void setLicenseKey(String licenseKey)
    {
        m_licenseKey = licenseKey;
    }

    public void setFeatures(int features)
    {
        m_features = features;
    }

    public void setCameraPosition(CameraSettings.CameraPosition position)
    {
        m_position = position;
    }

    public void setCameraResolution(CameraSettings.CameraResolution resolution)
    {
        m_resolution = resolution;
    }

    public void setCameraFocusMode(CameraSettings.CameraFocusMode focusMode)
    {
        m_focusMode = focusMode;
    }

    public void setCameraManualFocusDistance(float focusDistance)
    {
        m_focusDistance = focusDistance;
    }

    @Override
    public String toString()
    {
        return "key " + m_licenseKey + ", features " + m_features + ", " + m_position + " " + m_resolution + " "
                + m_focusMode + " " + m_focusDistance;
    }
}
