/*
 * Describes a method to be run on a given object instance: isStaticClass returns false to mark the
 * request as instance-bound, and setObject supplies the target.
 */
package aym.util.runmetodinthread;

/**
 * 表示需要在指定类的实例线程中运行的方法的相关信息的类
 */
public class RunMITObjectQueue extends RunMITQueue {

    @Override
    final boolean isStaticClass() {
        return false;
    }

    /** 需要在该指定实例线程中运行的类 */
    private Object object;

    Object getObject() {
        return object;
    }

    /**
     * 设置要调用的类实例，从所给实例中获取需要运行的方法
     *
     * @param object 需要运行该类的某个方法
     */
    public void setObject(Object object) {
        this.object = object;
    }
}
