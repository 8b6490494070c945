/**
 * Saves a TableView to a text file when constructed: the header rows are included, and a path
 * ending in ".csv" gives comma-separated values, any other path padded columns.
 */
class TableSaver {
    TableSaver(TableView table, String path) {
        table.writeToFile(path, true, path.toLowerCase().endsWith(".csv"));
    }
}
