package net.brineza.plugins;

import net.brineza.helper.IPluginActivityAdapter;
import net.brineza.helper.VPlayHelper;

/**
 * Base of every item that native code creates. The item registers itself with VPlayHelper, so it
 * gets every event of the app's activity.
 */
public abstract class AbstractPluginItem extends IPluginActivityAdapter
{
    protected long m_nativeRef;

    public AbstractPluginItem(long nativeRef)
    {
        m_nativeRef = nativeRef;
        VPlayHelper.getInstance().addPluginActivityListener(this);
    }

    protected void log(String msg)
    {
        Utils.log(getClass().getSimpleName(), msg);
    }
}
