/*
 * Holds the outcome of an import: a completion flag and a list of imported entries, each with a
 * name, an integer level and a list of ids. The nested builder collects names, levels and ids in
 * separate lists and pairs them by index in build. A name added while the previous name has no
 * level first gets a filler level of 0 for that previous name.
 */
package com.onegravity.sudoku.importer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ImportResult implements Serializable {

    private static final long serialVersionUID = -9079995895441521474L;

    private boolean complete;

    private List<ImportedSudoku> sudokus;

    public ImportResult(boolean complete, List<ImportedSudoku> sudokus) {
        this.complete = complete;
        this.sudokus = sudokus;
    }

    public boolean isComplete() {
        return complete;
    }

    public List<ImportedSudoku> getSudokus() {
        return sudokus;
    }

    
    public static final class ImportResultBuilder {
        private boolean complete = false;

        private List<String> names = new ArrayList<String>();

        private List<Integer> levels = new ArrayList<Integer>();
        
        private List<List<Long>> ids = new ArrayList<List<Long>>();

        public ImportResultBuilder setComplete() {
            this.complete = true;
            return this;
        }

        public ImportResultBuilder addId(long id) {
            // Each id is stored as its own one-element list, so the n-th addId call supplies the
            // ids of the n-th entry.
            List<Long> singletonId = Collections.singletonList(id);
            ids.add(singletonId);
            return this;
        }
        
        public ImportResultBuilder addName(String name) {
            names.add(name);
            // Pads the previous name with level 0 if it got none, so levels stay at most one
            // behind names; e.g. addName("a").addName("b") leaves levels [0], which belongs to
            // "a".
            if (levels.size() < names.size() - 1) {
                addLevel(0);
            }
            return this;
        }

        public ImportResultBuilder addLevel(int level) {
            levels.add(level);
            return this;
        }

        public ImportResult build() {
            ArrayList<ImportedSudoku> list = new ArrayList<ImportedSudoku>();
            int size = names.size();
            // Gives the last name level 0 if it has none. Only one filler is added, so if the
            // counts still differ, for example after extra addLevel calls, no entries are built
            // and the list is empty.
            if (levels.size() < names.size()) {
                addLevel(0);
            }
            if (size == levels.size()) {
                for (int i = 0; i < names.size(); i++) {
                    // Names beyond the ids that were added get an empty id list.
                    List<Long> id = i < ids.size() ? ids.get(i) : Collections.<Long> emptyList(); 
                    list.add(new ImportedSudoku(names.get(i), levels.get(i), id));
                }
            }
            return new ImportResult(complete, list);
        }
    }

    
    public static final class ImportedSudoku implements Serializable {
        
        private static final long serialVersionUID = -8761433749242761364L;

        private String name;
        
        private int level;
        
        private List<Long> ids;
        
        private ImportedSudoku(String name, int level, List<Long> ids) {
            this.name = name;
            this.level = level;
            this.ids = ids;
        }
        
        public String getName() {
            return name;
        }
        
        public int getLevel() {
            return level;
        }
        
        public List<Long> getIds() {
            return ids;
        }
    }
}
