package cn.fxlcy.skin2;

/**
 * 把皮肤应用到绑定的视图上。
 */
public interface SkinApplier<V> {

    /**
     * @param event 触发这次应用的事件；绑定时立即应用的那一次为 null
     */
    void apply(SkinEvent event, V view, SkinInfo skin);
}
