// Stands in for the host platform's service dispatch: calls kd.<cloud>.<app>.service.<service> in this process.
package kd.bos.servicehelper;

import java.lang.reflect.Method;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... paras) throws Exception {
        Class<?> type = Class.forName("kd." + cloudId + "." + appId + ".service." + serviceName);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == paras.length) {
                return method.invoke(type.getDeclaredConstructor().newInstance(), paras);
            }
        }
        throw new NoSuchMethodException(serviceName + "." + methodName);
    }
}
