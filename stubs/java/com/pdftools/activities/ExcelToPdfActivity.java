/**
 * Small replacement for the app's absent PDF-tools module (com.pdftools): Excel to PDF. The text
 * of every sheet (its name, then one line per row with the cells as Excel shows them) is written
 * into a PDF.
 */
package com.pdftools.activities;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExcelToPdfActivity extends BasePdfToolActivity {

    @Override
    String getToolTitle() {
        return "Excel To PDF";
    }

    @Override
    String[] getMimeTypes() {
        return new String[]{"application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"};
    }

    @Override
    String getOutputFolderName() {
        return "Excel To Pdf";
    }

    @Override
    File run(File input, File outputDir) throws IOException {
        File output = new File(outputDir, baseName(input) + ".pdf");
        excelToPdf(input, output);
        return output;
    }

    public static void excelToPdf(File input, File output) throws IOException {
        List<String> lines = new ArrayList<>();
        DataFormatter formatter = new DataFormatter();
        formatter.setUseCachedValuesForFormulaCells(true);
        Workbook workbook = WorkbookFactory.create(input);
        try {
            for (Sheet sheet : workbook) {
                lines.add(sheet.getSheetName());
                for (Row row : sheet) {
                    StringBuilder line = new StringBuilder();
                    for (Cell cell : row) {
                        if (line.length() > 0) {
                            line.append("    ");
                        }
                        line.append(formatter.formatCellValue(cell));
                    }
                    lines.add(line.toString());
                }
                lines.add("");
            }
        } finally {
            workbook.close();
        }
        writeTextPdf(lines, output);
    }
}
