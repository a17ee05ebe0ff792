/*
 * Builds small workbooks in a temporary folder and runs them through ExcelUtils.torvaRex with XML
 * templates. It checks the inserted, updated and rejected counts, the messages for each row, and
 * the records read back through commonService. Every test starts from empty Postage, Parcel and
 * Store tables, so counts and lookups depend only on that test's own imports. Row messages use
 * one-based sheet rows: with startRowIndex 1, the first data row after the title is reported as
 * row 2.
 */
package torvarex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import model.Parcel;
import model.Postage;
import model.Store;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.hibernate.SessionFactory;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.orm.hibernate3.HibernateTemplate;

import torvarex.service.facade.CommonService;
import torvarex.util.excel.ColumnCheck;
import torvarex.util.excel.ExcelAbstract;
import torvarex.util.excel.ExcelColumn;
import torvarex.util.excel.ExcelImport;
import torvarex.util.excel.Result;
import torvarex.util.excel.TorvaRex;
import torvarex.util.excel.XMLUtil;

/**
 * Imports made as a caller makes them: ExcelUtils.torvaRex with the Spring context's excelImport.
 */
public class ExcelUtilsTest {

    /**
     * The %s sits inside the opening template tag, so String.format can add attributes such as
     * update or cascade. emsCode is the unique key and aimplace a plain column.
     */
    private static final String POSTAGE = "<template sheetIndex=\"0\" startRowIndex=\"1\" class=\"model.Postage\"%s>"
            + "<col name=\"emsCode\" unique=\"true\"/><col name=\"aimplace\"/></template>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final CommonService service = (CommonService) SpringContextUtils.getBean("commonService");

    /** Accepts every row. */
    private final TorvaRex acceptAll = new TorvaRex() {
        public String validateBeforeDB(JSONObject obj) {
            return SUCCESS;
        }

        public String validateAfterDB(Object obj) {
            return SUCCESS;
        }
    };

    @Before
    public void emptyTables() {
        // The deletes run in the listed order, clearing Parcel rows before the Store rows they
        // reference.
        HibernateTemplate template = new HibernateTemplate((SessionFactory) SpringContextUtils.getBean("sessionFactory"));
        for (String entity : new String[]{"Postage", "Parcel", "Store"}) {
            template.bulkUpdate("delete from " + entity);
        }
    }

    /** Writes a sheet of string cells to a new file with the given name. */
    private File sheet(String name, String[]... rows) throws Exception {
        // Only an xlsx name gives an XSSF workbook. Any other name, a.csv included, gets xls
        // content.
        Workbook workbook = name.endsWith("xlsx") ? new XSSFWorkbook() : new HSSFWorkbook();
        Sheet sheet = workbook.createSheet();
        for (int i = 0; i < rows.length; i++) {
            Row row = sheet.createRow(i);
            for (int j = 0; j < rows[i].length; j++) {
                // Every cell is written as a string, so the import reads dates and numbers from
                // text.
                row.createCell(j).setCellValue(rows[i][j]);
            }
        }
        // TemporaryFolder.newFile fails when the name already exists, so each sheet within a test
        // needs its own file name.
        File file = folder.newFile(name);
        OutputStream out = new FileOutputStream(file);
        workbook.write(out);
        out.close();
        return file;
    }

    private Result run(File file, String template, TorvaRex handler) throws Exception {
        // The template is encoded as UTF-8, the default for XML without a declaration, so Chinese
        // text such as a custom errMsg arrives intact.
        return ExcelUtils.torvaRex(file, file.getName(), new ByteArrayInputStream(template.getBytes("UTF-8")), handler);
    }

    private Postage postage(String emsCode) {
        // Returns null when nothing matches, so tests can assert that a rejected row stored
        // nothing.
        List found = service.findByHql("from Postage where emsCode = ?", Arrays.asList(emsCode));
        return found.isEmpty() ? null : (Postage) found.get(0);
    }

    private Parcel parcel(String code) {
        // Unlike postage, this throws IndexOutOfBoundsException when the code is absent, so use it
        // only for rows expected to be stored.
        return (Parcel) service.findByHql("from Parcel where code = ?", Arrays.asList(code)).get(0);
    }

    private void assertCounts(Result result, int inserted, int updated, int rejected) {
        // The three counts are compared as one list, so a failure shows all of them together.
        assertEquals(Arrays.asList(inserted, updated, rejected),
                Arrays.asList(result.getInsCount(), result.getUpdCount(), result.getErrCount()));
    }

    @Test
    public void importsNewRowsFromXlsAndXlsx() throws Exception {
        // The tables are not emptied between the two passes, so each file name prefixes its keys
        // to keep them distinct.
        for (String name : new String[]{"a.xls", "b.xlsx"}) {
            Result result = run(sheet(name, new String[]{"编号", "目的地"}, new String[]{name + "1", "北京"},
                    new String[]{name + "2", "上海"}), String.format(POSTAGE, ""), acceptAll);
            // The title row sits before startRowIndex 1 and is skipped, so the two data rows give
            // two inserts.
            assertCounts(result, 2, 0, 0);
            assertNull(result.getErrMsg());
            assertEquals("上海", postage(name + "2").getAimplace());
        }
    }

    @Test
    public void existingKeysAreUpdatedOrRejectedAndRepeatedKeysRejected() throws Exception {
        String[] title = {"编号", "目的地"};
        run(sheet("a.xls", title, new String[]{"E1", "北京"}), String.format(POSTAGE, ""), acceptAll);

        // With update="true", a row whose key is already stored is counted as an update instead of
        // being rejected.
        Result updated = run(sheet("b.xls", title, new String[]{"E1", "上海"}), String.format(POSTAGE, " update=\"true\""), acceptAll);
        assertCounts(updated, 0, 1, 0);
        assertEquals("上海", postage("E1").getAimplace());

        Result rejected = run(sheet("c.xls", title, new String[]{"E1", "广州"}, new String[]{"E2", "x"}, new String[]{"E2", "y"}),
                String.format(POSTAGE, ""), acceptAll);
        // E1 exists and update is off, so it is rejected. The first E2 is inserted, and the second
        // repeats a key from earlier in the sheet and is rejected, giving 1, 0, 2.
        assertCounts(rejected, 1, 0, 2);
        assertEquals(Arrays.asList("第2行:数据库中已经存在该条记录！", "第4行:表格中有重复记录"), rejected.getErrMsg());
        // The rejected E1 row left the stored value unchanged.
        assertEquals("上海", postage("E1").getAimplace());
    }

    @Test
    public void columnChecksRejectBadCellsWithTheExcelTitle() throws Exception {
        // Combines an attribute check on emsCode, a format check on postTime, and a child check
        // element with its own errMsg on aimplace.
        String template = "<template sheetIndex=\"0\" startRowIndex=\"1\" class=\"model.Postage\">"
                + "<col name=\"emsCode\" unique=\"true\" maxLength=\"4\"/><col name=\"postTime\" format=\"yyyy-MM-dd\"/>"
                + "<col name=\"aimplace\"><check name=\"maxLength\" value=\"2\" errMsg=\"目的地太长\"/></col></template>";
        // C1 passes. C2345 has 5 characters against maxLength 4, and its date has month 13, so one
        // message covers both cells. C3's empty date passes, but its three-character destination
        // exceeds 2.
        Result result = run(sheet("a.xls", new String[]{"编号", "日期", "目的地"}, new String[]{"C1", "2026-01-05", "北京"},
                new String[]{"C2345", "2026-13-05", "北京"}, new String[]{"C3", "", "内蒙古"}), template, acceptAll);
        assertCounts(result, 1, 0, 2);
        // The $name default prefix becomes the sheet title, such as 编号. The custom errMsg stands
        // alone, and every row message ends with a space.
        assertEquals(Arrays.asList("第3行:编号 长度不能超过4 日期 日期格式应为yyyy-MM-dd ", "第4行:目的地太长 "), result.getErrMsg());
    }

    @Test
    public void distinctColumnRejectsValuesInTheDatabaseOrEarlierRows() throws Exception {
        String template = "<template sheetIndex=\"0\" startRowIndex=\"1\" class=\"model.Postage\">"
                + "<col name=\"emsCode\" unique=\"true\"/><col name=\"remark\" distinct=\"true\"/></template>";
        String[] title = {"编号", "备注"};
        // Stores R1 so that the second import meets it in the database.
        run(sheet("a.xls", title, new String[]{"D1", "R1"}), template, acceptAll);
        Result result = run(sheet("b.xls", title, new String[]{"D2", "R1"}, new String[]{"D3", "R2"}, new String[]{"D4", "R2"}),
                template, acceptAll);
        assertCounts(result, 1, 0, 2);
        // D2 clashes with the stored R1, and D4 repeats D3's R2 from the same sheet; both get the
        // same database wording, and D3 is inserted.
        assertEquals(Arrays.asList("第2行:数据库中字段备注 有重复", "第4行:数据库中字段备注 有重复"), result.getErrMsg());

        // Re-importing D1 with its own R1 under update counts as an update, so the distinct check
        // lets a record keep its own value.
        assertCounts(run(sheet("c.xls", title, new String[]{"D1", "R1"}), template.replace("Postage\"", "Postage\" update=\"true\""),
                acceptAll), 0, 1, 0);
    }

    @Test
    public void referencesAreSetRejectedAddedOrCleared() throws Exception {
        Store store = new Store();
        store.setName("S1");
        service.addObject(store);
        String template = "<template sheetIndex=\"0\" startRowIndex=\"1\" class=\"model.Parcel\"%s>"
                + "<col name=\"code\" unique=\"true\"/><col name=\"store.name\"/></template>";
        String[] title = {"编号", "商店"};

        // P1 finds S1, and P2 names S9, which is not stored, so it is rejected at row 3. P3 has an
        // empty store cell and is inserted with no store.
        Result result = run(sheet("a.xls", title, new String[]{"P1", "S1"}, new String[]{"P2", "S9"}, new String[]{"P3", ""}),
                String.format(template, ""), acceptAll);
        assertCounts(result, 2, 0, 1);
        assertEquals(Arrays.asList("第3行:关联项 商店 没有找到！"), result.getErrMsg());
        assertEquals(store.getId(), parcel("P1").getStore().getId());
        assertNull(parcel("P3").getStore());

        // With cascade, the missing S9 is added and linked, and P2, rejected before, is now
        // inserted.
        assertCounts(run(sheet("b.xls", title, new String[]{"P2", "S9"}), String.format(template, " cascade=\"true\""), acceptAll), 1, 0, 0);
        assertEquals("S9", parcel("P2").getStore().getName());

        Result distinct = run(sheet("c.xls", new String[]{"编号", "商店", "备注"}, new String[]{"P4", "S7", "R"}, new String[]{"P5", "S7", "R"}),
                "<template sheetIndex=\"0\" startRowIndex=\"1\" class=\"model.Parcel\" cascade=\"true\"><col name=\"code\" unique=\"true\"/>"
                + "<col name=\"store.name\"/><col name=\"remark\" distinct=\"true\"/></template>", acceptAll);
        // Only the repeated remark rejects P5. Naming the same new store S7 in both rows raises no
        // message.
        assertEquals(Arrays.asList("第3行:数据库中字段备注 有重复"), distinct.getErrMsg());
    }

    @Test
    public void handlerMessagesRejectRows() throws Exception {
        // validateBeforeDB sees the row as a JSONObject keyed by property name. validateAfterDB
        // sees the built Postage.
        TorvaRex handler = new TorvaRex() {
            public String validateBeforeDB(JSONObject obj) {
                return "H1".equals(obj.get("emsCode")) ? "前置校验失败" : SUCCESS;
            }

            public String validateAfterDB(Object obj) {
                return "南京".equals(((Postage) obj).getAimplace()) ? "后置校验失败" : SUCCESS;
            }
        };
        Result result = run(sheet("a.xls", new String[]{"编号", "目的地"}, new String[]{"H1", "北京"}, new String[]{"H2", "南京"},
                new String[]{"H3", "北京"}), String.format(POSTAGE, ""), handler);
        // H1 fails the first hook and H2 the second; only H3 is inserted.
        assertCounts(result, 1, 0, 2);
        assertEquals(Arrays.asList("第2行:前置校验失败", "第3行:后置校验失败"), result.getErrMsg());
        // A rejection by the second hook still leaves nothing stored for that row.
        assertNull(postage("H2"));
    }

    @Test
    public void badInputIsAnsweredByMessage() throws Exception {
        String[] title = {"编号", "目的地"};
        String[] row = {"B1", "北京"};
        // The content is a valid xls, so the rejection comes from the .csv name.
        assertEquals(Arrays.asList("文件类型不正确！"), run(sheet("a.csv", title, row), String.format(POSTAGE, ""), acceptAll).getErrMsg());
        // A sheet with only the title row has no records.
        assertEquals(Arrays.asList("记录为空！"), run(sheet("b.xls", title), String.format(POSTAGE, ""), acceptAll).getErrMsg());
        // Template errors carry a trailing space and no row prefix.
        assertEquals(Arrays.asList("描述模板必须含有属性unique的列 "), run(sheet("c.xls", title, row),
                "<template sheetIndex=\"0\" startRowIndex=\"1\" class=\"model.Postage\"><col name=\"emsCode\"/></template>",
                acceptAll).getErrMsg());
        assertEquals(Arrays.asList("class属性不能为空 "), run(sheet("d.xls", title, row),
                "<template sheetIndex=\"0\" startRowIndex=\"1\"><col name=\"emsCode\" unique=\"true\"/></template>",
                acceptAll).getErrMsg());
        // A distinct check on a dotted column looks up a getter named getStore.name. The
        // reflection exception's text becomes the row message.
        assertEquals(Arrays.asList("第2行:java.lang.NoSuchMethodException: model.Parcel.getStore.name()"), run(sheet("e.xls", title, row),
                "<template sheetIndex=\"0\" startRowIndex=\"1\" class=\"model.Parcel\"><col name=\"code\" unique=\"true\"/>"
                + "<col name=\"store.name\" distinct=\"true\"/></template>", acceptAll).getErrMsg());
    }

    @Test
    public void columnsPlacedByIndexOnAWiderSheet() throws Exception {
        // index counts from 1, so index 2 reads the second sheet column, 编号. refIndex 3 ties
        // remark to the 目的地 column.
        String template = "<template sheetIndex=\"0\" startRowIndex=\"1\" class=\"model.Postage\">"
                + "<col name=\"emsCode\" index=\"2\" unique=\"true\"/><col name=\"aimplace\" index=\"3\"/>"
                + "<col name=\"remark\" index=\"4\" refIndex=\"3\"/></template>";
        Result result = run(sheet("a.xlsx", new String[]{"序号", "编号", "目的地", "备注"}, new String[]{"1", "I1", "北京", "R1"},
                new String[]{"2", "I2", "", "R2"}), template, acceptAll);
        assertCounts(result, 2, 0, 0);
        assertEquals("R1", postage("I1").getRemark());
        // I2's 目的地 cell is empty, so its remark stays null even though the sheet has R2.
        assertNull(postage("I2").getRemark());
    }

    @Test
    public void fixedValuesJoinEveryRowAndTheKey() throws Exception {
        File file = sheet("a.xls", new String[]{"编号", "目的地", "备注"}, new String[]{"F1", "北京", "R"});
        for (long storeId = 7; storeId <= 8; storeId++) {
            // The template is parsed afresh in each pass before fixed values are set on it.
            ExcelAbstract excelAbstract = XMLUtil.xml2Model(new ByteArrayInputStream(String.format(POSTAGE, "").getBytes("UTF-8")));
            // Every row gets storeId from this map, not from the sheet.
            excelAbstract.setFkunique(Collections.<String, Object>singletonMap("storeId", storeId));
            // Adding storeId to the key makes F1 under store 7 and F1 under store 8 separate
            // records, so both passes insert.
            excelAbstract.setPkunique(Arrays.asList("storeId"));
            // This overload takes the parsed template and the excelImport bean instead of a
            // template stream.
            Result result = ExcelUtils.torvaRex(file, file.getName(), excelAbstract,
                    (ExcelImport) SpringContextUtils.getBean("excelImport"), acceptAll);
            assertCounts(result, 1, 0, 0);
        }
        assertEquals(Arrays.asList(7L, 8L), service.findByHql("select storeId from Postage where emsCode = ? order by storeId",
                Arrays.asList("F1")));
    }

    @Test
    public void cellValuesAsText() throws Exception {
        Workbook workbook = new HSSFWorkbook();
        Row row = workbook.createSheet().createRow(0);
        CellStyle dateStyle = workbook.createCellStyle();
        // The date format makes POI treat the numeric cell as a date.
        dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd"));
        Calendar date = Calendar.getInstance();
        date.set(2026, Calendar.JANUARY, 5);
        row.createCell(0).setCellValue("文本");
        row.createCell(1).setCellValue(3.14159);
        Cell dateCell = row.createCell(2);
        dateCell.setCellValue(date);
        dateCell.setCellStyle(dateStyle);
        row.createCell(3).setCellValue(true);
        // A cell with no value, read as an empty string like the null cell below.
        row.createCell(4);

        ExcelColumn plain = new ExcelColumn();
        // The plain column has an empty checks map, so each cell gets the default rendering.
        plain.setChecks(new HashMap<String, ColumnCheck>());
        ExcelColumn formatted = new ExcelColumn();
        ColumnCheck format = new ColumnCheck();
        format.setName("format");
        format.setValue("yyyy/MM/dd");
        formatted.setChecks(Collections.singletonMap("format", format));

        // 3.14159 is rounded to two decimals, and the date uses yyyy-MM-dd when no format check is
        // given.
        assertEquals(Arrays.asList("文本", "3.14", "2026-01-05", "true", "", ""),
                Arrays.asList(ExcelUtils.getCellValue(row.getCell(0), plain), ExcelUtils.getCellValue(row.getCell(1), plain),
                        ExcelUtils.getCellValue(dateCell, plain), ExcelUtils.getCellValue(row.getCell(3), plain),
                        ExcelUtils.getCellValue(row.getCell(4), plain), ExcelUtils.getCellValue(null, plain)));
        // A format check on the column replaces the default date pattern.
        assertEquals("2026/01/05", ExcelUtils.getCellValue(dateCell, formatted));

        Cell otherDate = row.createCell(5);
        otherDate.setCellValue(new GregorianCalendar(1999, Calendar.DECEMBER, 31));
        otherDate.setCellStyle(dateStyle);
        // 12345.678 is expected as 12345.68: two decimals and no grouping separator.
        row.createCell(6).setCellValue(12345.678);
        final Cell[] cells = {dateCell, otherDate, row.getCell(1), row.getCell(6)};
        final String[] expected = {"2026-01-05", "1999-12-31", "3.14", "12345.68"};
        final List<String> wrong = Collections.synchronizedList(new ArrayList<String>());
        Thread[] threads = new Thread[cells.length];
        // Four threads each read one cell 20000 times at once. Any state shared between calls that
        // mixes up results would show as a wrong value.
        for (int t = 0; t < threads.length; t++) {
            final int k = t;
            threads[t] = new Thread() {
                public void run() {
                    // Every thread stops early once any of them has recorded a wrong value.
                    for (int n = 0; n < 20000 && wrong.isEmpty(); n++) {
                        String value = ExcelUtils.getCellValue(cells[k], plain);
                        if (!expected[k].equals(value)) {
                            wrong.add(value);
                        }
                    }
                }
            };
            threads[t].start();
        }
        for (Thread thread : threads) {
            // All threads must finish before the list is checked.
            thread.join();
        }
        assertEquals(Collections.emptyList(), wrong);
    }
}
