/*
 * A subclass of j_2 whose x passes data to the s_2 given as parser, reading from offset 0 for size
 * bytes and calling the parser's reset first when reset is true.
 */
package app.subtitle;

import q2.j_2;
import q2.k_2;
import q2.s_2;

/**
 * 将解析器包装为字幕解码器。
 */
final class CueSubtitleDecoder extends j_2 {
    
    private final s_2 parser;
    
    /**
     * @param name 解码器的名称
     * @param parser 解析器
     */
    public CueSubtitleDecoder(String name, s_2 parser) {
        super(name);
        this.parser = parser;
    }
    
    @Override
    protected k_2 x(byte[] data, int size, boolean reset) {
        if (reset) {
            // 如果是重置请求，重置解析器
            parser.reset();
        }
        
        return parser.b(data, 0, size);
    }
}
