/*
 * Lazily turns playlist text into elements. Blank lines and tags without a URI attribute pass
 * through, tags with a quoted URI become TagElement, and every other line becomes a TextElement
 * whose URL goes through the subclass's resolveUrl. The stream is read once, in the constructor
 * when loadAll is set or else on first parse, then dropped. getBytes renders all elements for the
 * current mode and caches the result.
 */
package app.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 播放列表文档: 首次取元素时按行解析, 地址行与标签的 URI 属性经 resolveUrl 改写。
 * mode 0 输出改写后的地址, 其他模式输出原始的绝对地址; cache 为按当前模式输出的内容。
 */
abstract class Document {
    private static final Pattern URI_ATTR = Pattern.compile("URI=\"([^\"]*)\"");

    protected final List<Element> elements = new ArrayList<>();
    /**
     * Volatile because getBytes reads both without the document lock; it rebuilds only when cache
     * is null, so a new mode takes effect only after cache is cleared.
     */
    protected volatile byte mode;
    protected volatile byte[] cache;
    byte index = -1;

    private final boolean closeAfterRead;
    private InputStream in;
    private String text;
    private boolean parsed;

    Document(InputStream in, boolean loadAll, boolean closeAfterRead) {
        this.in = in;
        this.closeAfterRead = closeAfterRead;
        if (loadAll) {
            read();
        }
    }

    /** 本文档所属的频道序号, 未分配为 -1 */
    public byte getIndex() {
        return index;
    }

    protected abstract String resolveUrl(String url, Request req);

    /** 文档内容已交给播放器 */
    public abstract void markLoaded();

    /**
     * Guarded by text, so the stream is consumed at most once and in is nulled afterwards. A read
     * error is printed and the bytes that arrived before it are kept, so a partial document can
     * still be parsed.
     */
    private synchronized void read() {
        if (text != null) return;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed only when closeAfterRead hands ownership to the document.
            if (closeAfterRead) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            in = null;
        }
        text = new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Parses once under the lock, and later calls return the same list; a document built without
     * loadAll reads its stream here.
     */
    final synchronized List<Element> getElements() {
        if (!parsed) {
            read();
            // Splits on LF or CRLF; pass-through elements keep the untrimmed line, while mapped
            // elements are rebuilt from the trimmed text.
            for (String line : text.split("\r?\n")) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || (trimmed.startsWith("#") && !trimmed.contains("URI=\""))) {
                    elements.add(new Element(line));
                } else if (trimmed.startsWith("#")) {
                    Matcher m = URI_ATTR.matcher(trimmed);
                    m.find();
                    Request req = new Request(false);
                    // Tag URIs use a non-media Request, so needsMapping is false for them. For
                    // #EXT-X-KEY:METHOD=AES-128,URI="k.key" the prefix runs through the opening
                    // quote, the URI is k.key and the suffix is the closing quote. req.url is
                    // whatever resolveUrl records.
                    String mapped = resolveUrl(m.group(1), req);
                    elements.add(new TagElement(trimmed.substring(0, m.start(1)), req.url, mapped, trimmed.substring(m.end(1))));
                } else {
                    Request req = new Request(true);
                    // Media lines use a media Request, so needsMapping holds for absolute http or
                    // https URLs.
                    String mapped = resolveUrl(trimmed, req);
                    elements.add(new TextElement(req.url, mapped));
                }
            }
            parsed = true;
        }
        return elements;
    }

    /** 按当前模式输出的文档 */
    final byte[] getBytes() {
        // Each element is followed by a newline, so the output always ends with one even when the
        // source did not.
        byte[] bytes = cache;
        if (bytes == null) {
            StringBuilder sb = new StringBuilder();
            for (Element element : getElements()) {
                sb.append(element.render(mode)).append('\n');
            }
            bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
            cache = bytes;
        }
        return bytes;
    }

    /** 一次地址改写: url 记下改写前的绝对地址; 媒体行 (分片或子列表) 经加载器映射 */
    static final class Request {
        String url;
        private final boolean media;

        Request(boolean media) {
            this.media = media;
        }

        /**
         * False for tag URIs and for relative media URLs.
         */
        boolean needsMapping(String url) {
            return media && (url.startsWith("http://") || url.startsWith("https://"));
        }
    }

    /** 原样输出的一行 (标签、注释、空行) */
    static class Element {
        private final String line;

        Element(String line) {
            this.line = line;
        }

        String render(byte mode) {
            return line;
        }
    }

    /** 媒体地址行: text 为绝对地址 */
    static class TextElement extends Element {
        private final String text;
        private final String mapped;

        TextElement(String text, String mapped) {
            // The base line is the absolute URL, though render is overridden to pick by mode.
            super(text);
            this.text = text;
            this.mapped = mapped;
        }

        String getText() {
            return text;
        }

        @Override
        String render(byte mode) {
            return mode == 0 ? mapped : text;
        }
    }

    /** 带 URI 属性的标签 (密钥, 初始化段) */
    static final class TagElement extends Element {
        private final String prefix, url, mapped, suffix;

        TagElement(String prefix, String url, String mapped, String suffix) {
            // The base line is rebuilt from the unmapped URL, so it equals the non-zero-mode
            // rendering.
            super(prefix + url + suffix);
            this.prefix = prefix;
            this.url = url;
            this.mapped = mapped;
            this.suffix = suffix;
        }

        @Override
        String render(byte mode) {
            return prefix + (mode == 0 ? mapped : url) + suffix;
        }
    }
}
