/*
 * Defines the common shape of undoable grid edits: an action applies a change to a SudokuGrid,
 * undoes it, copies itself and writes itself to an object stream. Each serialized action starts
 * with a header int written by writeHeader, whose upper half holds an ActionType code, followed by
 * the subclass's own fields. readAction reads that header, maps the code back to a type and calls
 * the matching subclass's stream constructor, which reads the rest. Composite actions call
 * readAction again for each nested action, so every write must be mirrored field for field by its
 * reader.
 */
package com.a.a.action;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.app.core.grid.SudokuGrid;

public abstract class Action {
    public abstract Action copy();

    public abstract long randomId();

    public abstract void apply(SudokuGrid sudokuGrid);

    public abstract void undo(SudokuGrid sudokuGrid);

    public abstract void write(ObjectOutputStream outputStream) throws IOException;

    @Override
    public Object clone() {
        // Returns whatever the subclass's copy builds, so clone and copy give the same kind of
        // result.
        return copy();
    }

    protected enum ActionType {
        SET_VALUE(1),
        CLEAR_VALUE(2),
        TOGGLE_PENCIL_MARK(3),
        CLEAR_PENCIL_MARKS(4),
        CLEAR_ALL_PENCIL_MARKS(5),
        COMPUTE_CANDIDATES(6),
        APPLY_HINT(7),
        CLEAR_CELL(8),
        SET_CELL_COLOR(9),
        SET_PENCILMARK_COLOR(10),
        CLEAR_COLORS(11),
        CLEAR_CELL_COLORS(12),
        MODIFY_CELL(13),
        MODIFY_PENCILMARK_COLORS(14);

        /**
         * Code written into the header; it is a short because only 16 bits of the header carry it.
         */
        private short code;

        ActionType(int code) {
            this.code = (short)code;
        }

        final short getCode() {
            return code;
        }

        /**
         * Codes 1 to 14 map to their constants; any other code gives null.
         */
        public static final ActionType fromCode(short code) {
            ActionType type = null;
            switch (code) {
            case 1:
                type = SET_VALUE;
                break;

            case 2:
                type = CLEAR_VALUE;
                break;

            case 3:
                type = TOGGLE_PENCIL_MARK;
                break;

            case 4:
                type = CLEAR_PENCIL_MARKS;
                break;

            case 5:
                type = CLEAR_ALL_PENCIL_MARKS;
                break;

            case 6:
                type = COMPUTE_CANDIDATES;
                break;

            case 7:
                type = APPLY_HINT;
                break;

            case 8:
                type = CLEAR_CELL;
                break;

            case 9:
                type = SET_CELL_COLOR;
                break;

            case 10:
                type = SET_PENCILMARK_COLOR;
                break;

            case 11:
                type = CLEAR_COLORS;
                break;

            case 12:
                type = CLEAR_CELL_COLORS;
                break;

            case 13:
                type = MODIFY_CELL;
                break;

            case 14:
                type = MODIFY_PENCILMARK_COLORS;
                break;

            }

            return type;
        }
    }

    // The type code goes into the upper 16 bits of the header.
    protected static void writeHeader(ObjectOutputStream outputStream, ActionType type) throws IOException {
        // The low half always holds 1, and readAction never looks at it. Example: SET_VALUE (code
        // 1) gives 1 + 65536 = 65537, and MODIFY_PENCILMARK_COLORS (code 14) gives 917505.
        outputStream.writeInt(1 + (type.getCode() << 16));
    }

    public static Action readAction(ObjectInputStream inputSteam) throws IOException {
        // Despite its name, version holds the type code: the unsigned shift drops the low half, so
        // 917505 becomes 14.
        short version = (short)((inputSteam.readInt() >>> 16) & 0xFFFF);

        Action action = null;
        // An unknown code makes fromCode return null, and switching on a null enum throws
        // NullPointerException. Each constructor below must read exactly what its write produced
        // after the header, or the next action in the stream is misread.
        switch (ActionType.fromCode(version)) {
        case SET_VALUE:
            action = new SetValue(inputSteam);
            break;

        case CLEAR_VALUE:
            action = new ClearValueAction(inputSteam);
            break;

        case TOGGLE_PENCIL_MARK:
            action = new TogglePencilMark(inputSteam);
            break;

        case CLEAR_PENCIL_MARKS:
            action = new ClearPencilMarksAction(inputSteam);
            break;

        case CLEAR_ALL_PENCIL_MARKS:
            action = new ClearAllPencilMarksAction(inputSteam);
            break;

        case COMPUTE_CANDIDATES:
            action = new ComputeCandidatesAction(inputSteam);
            break;

        case APPLY_HINT:
            action = new ApplyHintAction(inputSteam);
            break;

        case CLEAR_CELL:
            action = new ClearCellAction(inputSteam);
            break;

        case SET_CELL_COLOR:
            action = new SetCellColor(inputSteam);
            break;

        case SET_PENCILMARK_COLOR:
            action = new SetPencilMarkColor(inputSteam);
            break;

        case CLEAR_COLORS:
            action = new ClearColorsAction(inputSteam);
            break;

        case CLEAR_CELL_COLORS:
            action = new ClearCellColorsAction(inputSteam);
            break;

        case MODIFY_CELL:
            action = new CellAction(inputSteam);
            break;

        case MODIFY_PENCILMARK_COLORS:
            action = new PencilMarkFill(inputSteam);
            break;
        }

        return action;
    }
}
