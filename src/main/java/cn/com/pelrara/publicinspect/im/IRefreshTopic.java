package cn.com.pelrara.publicinspect.im;

/**
 * A chat screen that can show the discussion it belongs to again.
 */
public interface IRefreshTopic {

    void refreshTopic();
}
