/*
 * Lazily creates one filter loaded from SecurityUtils' transaction risk words, split on "|", and
 * reports whether any of them occurs in a text.
 */
package app.text.filter;

import com.cyvirex.security.SecurityUtils;

import java.util.Arrays;

public class RiskWordFilter extends AbstractWordFilter {

    public static RiskWordFilter instance;

    public static RiskWordFilter getInstance(){
        if(null == instance){
            instance = new RiskWordFilter();
            try {
                // If loading or building throws, the error is printed and the instance keeps the
                // constructor's empty table, so every check returns false.
                instance.setWords(Arrays.asList(SecurityUtils.getTransactionRiskWord().split("\\|")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public boolean containsRiskWord(String text){
        try{
        TrieNode tn;
        tn = null;
        // Follows a child when one exists, otherwise restarts from the first-character table, and
        // returns true at the first node that ends a word; null text throws inside the try and
        // yields false.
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
                return true;
            }
        }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
