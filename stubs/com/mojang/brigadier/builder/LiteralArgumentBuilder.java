// Stand-in for Brigadier's LiteralArgumentBuilder: a node matching one exact, case-sensitive word.
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) { return new LiteralArgumentBuilder<>(name); }

    @Override
    public String getName() { return literal; }

    @Override
    public Object match(String word) { return literal.equals(word) ? word : null; }

    @Override
    protected LiteralArgumentBuilder<S> getThis() { return this; }
}
