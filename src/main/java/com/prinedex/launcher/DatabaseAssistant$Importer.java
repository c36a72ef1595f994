package com.prinedex.launcher;

/**
 * Declares no fields or methods, so it holds no state.
 */
class DatabaseAssistant$Importer {
}
