/*
 * Builds an Aho-Corasick style matcher over a keyword list, which subclasses use to scan text.
 * setWords stores the words and calls buildAutomaton. That method grows a TrieBuilderNode prefix
 * tree and orders its nodes by depth. It then links each node to the deepest tree node that spells
 * a proper suffix of its path. Finally it copies the tree into TrieNode objects whose child maps
 * and index lists also take in those of that suffix chain, and the result replaces the nodes
 * table.
 */
package app.text.filter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractWordFilter{
  // 关键词
  protected String [] words;

  // AC自动机的状态转移矩阵
  protected TrieNode [] nodes;

  public AbstractWordFilter(){
    // Until setWords succeeds the table is all null, so subclass scans find nothing.
    nodes = new TrieNode[65536];
  }

  /**
   * 构造AC自动机
   */
  protected void buildAutomaton(){
    int index, depth;
    Character character;
    TrieNode treeNode;
    TrieBuilderNode rootNode, thisNode, fallbackNode;
    TrieBuilderNode node;
    // 构造一颗单词的前缀树
    // 初始化
    rootNode = new TrieBuilderNode();
    // Groups each newly created node by depth, so depth d lists every node first reached at
    // character position d-1 of some word.
    Map<Integer,List > depths = new Hashtable<Integer, List >();
    for(index = 0;index < words.length;index++){
      // 根节点开始
      node = rootNode;
      // 每个单词里的字符作为子节点建树
      for(depth = 0;depth < words[index].length();depth++){
        node = node.getOrAddChild(words[index].charAt(depth));
        // Depth 0 marks a node not yet recorded, which keeps shared prefixes from being listed
        // twice.
        if(node.depth == 0){
          node.depth = depth + 1;
          if(!depths.containsKey(node.depth)){
            List tmp = new ArrayList();
            tmp.add(node);
            depths.put(node.depth, tmp);
          }else{
            (depths.get(node.depth)).add(node);
          }
        }
      }
      // 当前单词的索引
      node.addOutput(index);
    }
    // 将单词前缀树节点BFS排序
    int depText = 0;
    // This local list shadows the nodes field, which is only replaced at the end.
    List nodes = new ArrayList();
    nodes.add(rootNode);
    // Depths run from 1 without gaps, because a word of length n creates or reuses nodes at depths
    // 1..n, so each depths.get call finds a list.
    while(depText < depths.size()){
      depText++;
      List da = depths.get(depText);
      for(int i = 0;i < da.size();i++){
        TrieBuilderNode tn = (TrieBuilderNode) da.get(i);
        nodes.add(tn);
      }
    }
    // 深度缓存作废
    depths.clear();
    // Build fallback links.
    for(index = 1;index < nodes.size();index++){
      // Depth order guarantees the parent's failLink is already set. Example with words he and
      // she: h and s link to the root and sh links to h. she links to he and inherits output 0, so
      // its outputs become 1 then 0.
      thisNode = (TrieBuilderNode) nodes.get(index);
      thisNode.index = index;
      fallbackNode = thisNode.parent.failLink;
      character = thisNode.character;
      // 寻找一个字符character匹配的失败节点
      while(fallbackNode != null && !fallbackNode.children.containsKey(character)){
        fallbackNode = fallbackNode.failLink;
      }
      // The root's failLink is still null during this loop, so a walk that passes the root ends at
      // null and the node falls back to the root.
      if(fallbackNode == null){
        thisNode.failLink = rootNode;
      }else{
        // 找到了失败节点，它后面匹配的单词是自己的失败节点后面匹配的单词的后缀
        thisNode.failLink = (TrieBuilderNode) fallbackNode.children.get(character);
        for (final Iterator iterator = thisNode.failLink.outputs.iterator();iterator.hasNext();){
          thisNode.addOutput((Integer) iterator.next());
        }
      }
    }
    // 根节点的失败节点为自身
    rootNode.failLink = rootNode;
    // 构造状态转移矩阵
    List treeNodes = new ArrayList();
    for(index = 0;index < nodes.size();index++){
      treeNodes.add(new TrieNode());
    }
    // Position i in treeNodes mirrors position i in the depth-ordered list, which is how
    // node.index finds a child's TrieNode.
    for(index = 0;index < treeNodes.size();index++){
      thisNode = (TrieBuilderNode) nodes.get(index);
      treeNode = (TrieNode) treeNodes.get(index);
      // 生长子节点
      for (final Iterator iterator = thisNode.children.keySet().iterator();iterator.hasNext();){
        character = (Character) iterator.next();
        node = (TrieBuilderNode) thisNode.children.get(character);
        treeNode.addChild(character, (TrieNode) treeNodes.get(node.index));
      }
      // 当前字符串的索引
      for(final Iterator iterator = thisNode.outputs.iterator();iterator.hasNext();){
        treeNode.addIndex((Integer) iterator.next());
      }
      // 把对应失败节点的匹配字符串加也加上去
      fallbackNode = thisNode.failLink;
      // Every chain ends at the root, whose failLink is set to itself after the loop above, so
      // this loop terminates and adds nothing for the root.
      while(fallbackNode != rootNode){
        // 获取所有的子节点，可以匹配到的字符为普通子节点
        for(final Iterator iterator = fallbackNode.children.keySet().iterator();iterator.hasNext();){
          character = (Character) iterator.next();
          node = (TrieBuilderNode) fallbackNode.children.get(character);
          if(!treeNode.hasChild(character)){
            treeNode.addChild(character, (TrieNode) treeNodes.get(node.index));
          }
        }
        // 失败节点匹配的字符串索引
        for(final Iterator iterator = fallbackNode.outputs.iterator();iterator.hasNext();){
          treeNode.addIndex((Integer) iterator.next());
        }
        fallbackNode = fallbackNode.failLink;
      }
    }
    // 清理掉无用的对象
    nodes.clear();
    // 最终得到的AC自动机状态转移矩阵的根节点
    final TrieNode[] finalNodes = new TrieNode[65536];
    // 转移矩阵的根节点对应前缀树的根节点
    treeNode = (TrieNode) treeNodes.get(0);
    // Only the root's direct children are kept and the root TrieNode itself is not stored, so
    // scans begin at nodes[c].
    for(final Iterator iterator = treeNode.children.keySet().iterator();iterator.hasNext();){
      character = (Character) iterator.next();
      TrieNode childNode = (TrieNode) treeNode.children.get(character);
      finalNodes[character] = childNode;
    }
    this.nodes = finalNodes;
  }
  // 设置关键词
  public void setWords(final List<String> words){
    this.words = words.toArray(new String[words.size()]);
    // 构造自动机
    buildAutomaton();
  }
}
