/*
 * Replaces each occurrence of SecurityUtils' filter words, split on "|", with a placeholder
 * character, using the automaton built by the parent class. One instance is created lazily and
 * shared.
 */
package app.text.filter;

import com.cyvirex.security.SecurityUtils;

import java.util.Arrays;

import app.util2.CommonUtils;

public class SensitiveWordReplacer extends AbstractWordFilter {

    public static SensitiveWordReplacer instance;

    public static SensitiveWordReplacer getInstance(){

        if(null == instance){
            instance = new SensitiveWordReplacer();
            try {
                instance.setWords(Arrays.asList(SecurityUtils.getFilterWord().split("\\|")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public String filter(String text){
       return replaceSensitive(text, '*');
    }

    public String replaceSensitive(final String text, char placeHolder){
        try{
        // Empty text, as CommonUtils.isEmptyText judges it, is returned as given.
        if(CommonUtils.isEmptyText(text)){
            return text;
        }
        TrieNode tn;
        StringBuilder textBuilder = new StringBuilder(text);
        tn = null;
        for (int index = 0;index < text.length();index++){
            char character = text.charAt(index);
            if (tn == null){
                tn = nodes[character];
            }else if (tn.hasChild(character)){
                tn = tn.getChild(character);
            }else{
                tn = nodes[character];
            }
            if(null != tn && tn.endOfWord){
                //敏感词结束位置
                int end = index + 1;
                //取匹配到的第一个敏感词
                Integer source = (Integer) tn.indexes.get(0);
                //标记起始位置
                int start = end - words[source].length();
                // Overlapping matches write the same placeholder again, so their order does not
                // matter.
                for(;start<=index;start++){
                    textBuilder.setCharAt(start,placeHolder);
                }
            }
        }
        return textBuilder.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return text;
    }
}
