/*
 * Stand-in for the GPU: a GL10 that draws nothing. It records each call with
 * its arguments as they were at the call (buffers and arrays copied), hands
 * out fresh ids from glGenTextures and answers 0 wherever a value is asked for.
 */
package gl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class RecordingGL implements InvocationHandler {
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }
    }

    public final List<Call> calls = new ArrayList<>();
    public final GL10 gl = (GL10) Proxy.newProxyInstance(
            GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);
    private int mNextId = 1;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        Object[] copy = args == null ? new Object[0] : args.clone();
        if (method.getName().equals("glGenTextures")) {
            int[] ids = (int[]) args[1];
            for (int i = 0; i < (int) args[0]; i++) {
                ids[(int) args[2] + i] = mNextId++;
            }
        }
        for (int i = 0; i < copy.length; i++) {
            if (copy[i] instanceof FloatBuffer) {
                FloatBuffer buf = ((FloatBuffer) copy[i]).duplicate();
                float[] values = new float[buf.remaining()];
                buf.get(values);
                copy[i] = values;
            } else if (copy[i] instanceof float[]) {
                copy[i] = ((float[]) copy[i]).clone();
            } else if (copy[i] instanceof int[]) {
                copy[i] = ((int[]) copy[i]).clone();
            }
        }
        calls.add(new Call(method.getName(), copy));
        return method.getReturnType() == int.class ? (Object) 0 : null;
    }
}
