// Stand-in for the host editor's API: formatting rules and a plain formatting engine.
package boringFormatter.breaker

import fleet.ast.NodeAspectProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.frontend.lang.NodeIndentGuideAspect

typealias PairCondition = (SyntaxNode, SyntaxNode) -> Boolean

class SpacerRulesBuilder internal constructor() {
  internal val rules = ArrayList<Pair<PairCondition, Int>>()

  fun before(type: Any, spaces: Int) {
    rules += { _: SyntaxNode, r: SyntaxNode -> r.type == type } to spaces
  }

  fun after(type: Any, spaces: Int) {
    rules += { l: SyntaxNode, _: SyntaxNode -> l.type == type } to spaces
  }
}

class SpacerRulesSet internal constructor(internal val rules: List<Pair<PairCondition, Int>>)

fun spacerRules(build: SpacerRulesBuilder.() -> Unit) = SpacerRulesSet(SpacerRulesBuilder().apply(build).rules)

class LineBreakRulesBuilder internal constructor() {
  internal val conditions = ArrayList<PairCondition>()

  inner class RuleBuilder {
    fun on(condition: PairCondition) {
      conditions += condition
    }
  }

  fun rule(name: String, build: RuleBuilder.() -> Unit) = RuleBuilder().build()
}

class LineBreakRulesSet internal constructor(internal val conditions: List<PairCondition>)

fun lineBreakRules(build: LineBreakRulesBuilder.() -> Unit) = LineBreakRulesSet(LineBreakRulesBuilder().apply(build).conditions)

class ReplacerRuleArguments(val enterNode: SyntaxNode)

class CustomReplacerRulesBuilder internal constructor() {
  internal val rules = ArrayList<RuleBuilder>()

  class RuleBuilder internal constructor() {
    internal var startsAfter: (ReplacerRuleArguments) -> Boolean = { false }
    internal var endsAfter: (ReplacerRuleArguments) -> Boolean = { false }
    internal var calculator: ((String, String) -> String)? = null

    fun startsAfter(predicate: (ReplacerRuleArguments) -> Boolean) {
      startsAfter = predicate
    }

    fun endsAfter(predicate: (ReplacerRuleArguments) -> Boolean) {
      endsAfter = predicate
    }

    /** Gets the region's text and the indent of its start node's line, returns the replacement. */
    fun calculator(calculator: (String, String) -> String) {
      this.calculator = calculator
    }
  }

  fun rule(name: String, build: RuleBuilder.() -> Unit) {
    rules += RuleBuilder().apply(build)
  }
}

class CustomReplacerRulesSet internal constructor(internal val rules: List<CustomReplacerRulesBuilder.RuleBuilder>)

fun customReplacerRules(build: CustomReplacerRulesBuilder.() -> Unit) =
  CustomReplacerRulesSet(CustomReplacerRulesBuilder().apply(build).rules)

fun SyntaxNode.containsNewLine(): Boolean = text.contains('\n')

private const val INDENT = "    "

private fun SyntaxNode.edge(last: Boolean): SyntaxNode =
  children().toList().let { if (last) it.asReversed() else it }.firstOrNull { it.text.isNotBlank() }?.edge(last) ?: this

/**
 * Between adjacent non-blank siblings: a line break where a rule holds, else the spacer's count, else one
 * space where the text had whitespace. A replacer region is copied from after its start node through its end node.
 */
fun format(
  root: SyntaxNode,
  spacer: SpacerRulesSet,
  lineBreaks: LineBreakRulesSet,
  replacers: CustomReplacerRulesSet,
  aspects: NodeAspectProvider,
): String {
  val out = StringBuilder()
  fun hasGuide(node: SyntaxNode?) = node != null && aspects.getAspect(NodeIndentGuideAspect.Id, node.type) != null
  fun indent(node: SyntaxNode): String {
    val guides = generateSequence(node.parent(), SyntaxNode::parent).count(::hasGuide)
    return INDENT.repeat(guides - if (node.firstChild() == null && hasGuide(node.parent())) 1 else 0)
  }
  fun separator(l: SyntaxNode, r: SyntaxNode): String = when {
    lineBreaks.conditions.any { it(l, r) } -> "\n" + indent(r)
    else -> spacer.rules.firstOrNull { it.first(l, r) }?.let { " ".repeat(it.second) }
      ?: if (l.edge(true).endOffset < r.edge(false).startOffset && !out.last().isWhitespace()) " " else ""
  }
  fun emit(node: SyntaxNode) {
    val children = node.children().toList()
    if (children.isEmpty()) out.append(node.text)
    var prev: SyntaxNode? = null
    var i = 0
    while (i < children.size) {
      val child = children[i++]
      if (child.text.isBlank()) continue
      if (prev != null) out.append(separator(prev, child))
      emit(child)
      prev = child
      val rule = replacers.rules.firstOrNull { it.startsAfter(ReplacerRuleArguments(child)) } ?: continue
      val end = (i - 1 until children.size).firstOrNull { rule.endsAfter(ReplacerRuleArguments(children[it])) } ?: continue
      val region = root.text.substring(child.endOffset.toInt(), children[end].endOffset.toInt())
      out.append(rule.calculator?.invoke(region, indent(child)) ?: region)
      prev = children[end]
      i = end + 1
    }
  }
  emit(root)
  return out.toString()
}
