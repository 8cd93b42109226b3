// Stand-in for the game's TooltipMakerAPI: builds the tooltip as readable text, one line per
// paragraph, heading and table row, with every %s replaced by its highlight.
package com.fs.starfarer.api.ui;

import java.awt.Color;

public class TooltipMakerAPI {
    private final StringBuilder text = new StringBuilder();

    public void addPara(String format, float pad) { text.append(format).append('\n'); }

    public void addPara(String format, float pad, Color highlight, String... highlights) {
        addPara(format, pad, new Color[]{highlight}, highlights);
    }

    public void addPara(String format, float pad, Color[] highlightColors, String... highlights) {
        String line = format;
        for (String highlight : highlights) line = line.replaceFirst("%s", java.util.regex.Matcher.quoteReplacement(highlight));
        text.append(line).append('\n');
    }

    public void addSectionHeading(String heading, Color textColor, Color bgColor, Alignment align, float pad) {
        addSectionHeading(heading, align, pad);
    }

    public void addSectionHeading(String heading, Alignment align, float pad) { text.append("== ").append(heading).append(" ==\n"); }

    public void beginTable(Color base, Color dark, Color bright, float itemHeight, Object[] columns) {
        for (int i = 0; i < columns.length; i += 2) text.append(i == 0 ? "" : " | ").append(columns[i]);
        text.append('\n');
    }

    public void addRow(Object... cells) {
        String separator = "";
        for (Object cell : cells) {
            if (cell instanceof Color) continue;
            text.append(separator).append(cell);
            separator = " | ";
        }
        text.append('\n');
    }

    /**
     * Does nothing, because addRow has already written each row as text; in the game, addTable is
     * what places the table begun by beginTable into the tooltip.
     */
    public void addTable(String emptyText, int andMore, float pad) { }

    @Override
    public String toString() { return text.toString(); }
}
