package com.app.core.cloud;

public enum FileKind {

    Games,      // folder/sudoku data
    Settings,   // application settings
    UserId;     // user id
}
