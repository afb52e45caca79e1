package app.data;

/**
 * 日志输出 (级别同 android.util.Log) 与流量样本记录。
 */
public interface LogSink {
    void record(FlowInfo info);

    void write(int level, String tag, String msg);
}
