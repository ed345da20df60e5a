package net.brineza.example;

import net.brineza.helper.IPluginActivityAdapter;
import net.brineza.helper.VPlayHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's native code as the shadows in this folder play it: each native call is recorded (name
 * and arguments, in order), and natives that return a value answer what was set for their native
 * reference with {@link #answer(String, long, Object)}.
 */
public class NativeSide
{
    public static final List<Object[]> calls = new ArrayList<>();
    private static final Map<String, Object> s_answers = new HashMap<>();
    /** The example prints every native call it receives. */
    public static boolean echo;

    public static void record(String name, Object... args)
    {
        Object[] call = new Object[args.length + 1];
        call[0] = name;
        System.arraycopy(args, 0, call, 1, args.length);
        calls.add(call);
        if (echo)
            System.out.println("native " + name + Arrays.deepToString(args));
    }

    public static void answer(String name, long ref, Object value)
    {
        s_answers.put(name + "@" + ref, value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T answerFor(String name, long ref, T fallback)
    {
        String key = name + "@" + ref;
        return s_answers.containsKey(key) ? (T) s_answers.get(key) : fallback;
    }

    /** The arguments of each call to the native {@code name}, in order. */
    public static List<List<Object>> calls(String name)
    {
        List<List<Object>> result = new ArrayList<>();
        for (Object[] call : calls)
        {
            if (call[0].equals(name))
                result.add(Arrays.asList(call).subList(1, call.length));
        }
        return result;
    }

    public static List<String> names()
    {
        List<String> result = new ArrayList<>();
        for (Object[] call : calls)
            result.add((String) call[0]);
        return result;
    }

    /** Forgets calls, answers and every item that an earlier run left registered with VPlayHelper. */
    @SuppressWarnings("unchecked")
    public static void reset() throws ReflectiveOperationException
    {
        calls.clear();
        s_answers.clear();
        Field listeners = VPlayHelper.class.getDeclaredField("m_listeners");
        listeners.setAccessible(true);
        ((List<IPluginActivityAdapter>) listeners.get(VPlayHelper.getInstance())).clear();
    }
}
