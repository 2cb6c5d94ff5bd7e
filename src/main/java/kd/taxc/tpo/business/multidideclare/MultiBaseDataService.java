/*
 * Decides whether base-data records are referenced by declarations, by finding the report cells
 * configured to hold that base data and scanning the values stored in them. checkReferenceBatch
 * and checkReference give one yes/no per entity and stop at the first model in
 * MultiTableEnum.MODEL_MAP that has a hit. checkSingleReference keeps a flag per id across all
 * models. Both paths call getRows to build a joined DataSet of cell values for one model and test
 * it twice: once for values equal to an id, and once for multi-value cells separated by "、".
 * queryModelIdByNumber is a separate lookup of a model id by its number.
 */
package kd.taxc.tpo.business.multidideclare;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

public class MultiBaseDataService {
	private static final Log logger = LogFactory.getLog(MultiBaseDataService.class);

	/**
	 * Filled with the entity name and matched with LIKE against a cell style's formula text; for
	 * entity name bd_x the pattern becomes %"val":"bd_x"%.
	 */
	private static final String MATCH_ENTITY_KEY = "\"val\":\"%s\"";
	
	
	/**
	 * 基础资料批量查询是否被使用
	 * @param paramMap 参数key=基础资料字段标识，value=实体ID
	 * @return key=基础资料字段标识， value=true 存在，false 不存在
	 */
	public static Map<String, Boolean> checkReferenceBatch(Map<String, List<Long>> paramMap){
		// Each entry maps an entity name to the ids to test; the result holds one boolean per
		// entity name, true when any of its ids is referenced in any model.
		Map<String, Boolean> result = new HashMap<>(paramMap.size());
		for(Map.Entry<String, List<Long>> entry : paramMap.entrySet()) {
			String entityName = entry.getKey();
			List<Long> ids = entry.getValue();
			boolean checkReference = checkReference(entityName, ids);
			result.put(entityName, checkReference);
		}
		return result;
	}

	/**
	 * 在所有业务模型中检查基础资料是否被申报表引用
	 */
	public static Boolean checkReference(String entityName, List<Long> ids) {
		// MODEL_MAP keys are model ids, later parsed as longs in getRows, and its values are model
		// numbers resolved to the table pair; the loop returns at the first model with a hit, so
		// later models are not queried.
		for (Map.Entry<String, String> en : MultiTableEnum.MODEL_MAP.entrySet()) {
			String modelId = en.getKey();
            MultiTableEnum multiTableEnum = MultiTableEnum.getMultiTableByModelNumber(en.getValue());
            if (checkReferenceByModel(entityName, ids, modelId, multiTableEnum)) {
            	return true;
            }
		}
		return false;
	}

	/**
	 * 逐个检查基础资料是否被申报表引用，返回 key=实体ID，value=是否被引用
	 */
	public static Map<Long, Boolean> checkSingleReference(String entityName, List<Long> ids) {
		// Every id starts as false and is only ever set to true, so an id referenced in any model
		// stays true; a duplicate id in the list makes toMap throw IllegalStateException.
		Map<Long, Boolean> result = ids.stream().collect(Collectors.toMap(key -> key, value -> false));
		for (Map.Entry<String, String> en : MultiTableEnum.MODEL_MAP.entrySet()) {
			String modelId = en.getKey();
            MultiTableEnum multiTableEnum = MultiTableEnum.getMultiTableByModelNumber(en.getValue());
            checkSingleReferenceByModel(entityName, ids, modelId, multiTableEnum, result);
		}
		return result;
    }

	/**
	 * 在指定业务模型的申报表明细中检查是否引用了任一基础资料，多值以“、”分隔
	 * @param entityName
	 * @param ids
	 * @param modelId
	 * @param multiTableEnum
	 * @return
	 */
	private static boolean checkReferenceByModel(String entityName, List<Long> ids, String modelId,
			MultiTableEnum multiTableEnum) {
		// Null or empty ids return false before any query runs.
		if (ids == null || ids.size() == 0) {
			return false;
		}
		// Ids are compared as strings because the cell value column is read as text.
		List<String> idList = ids.stream().map(v -> String.valueOf(v)).collect(Collectors.toList());
		DataSet detailJoinDataSet = getRows(entityName, modelId, multiTableEnum);
		QFilter valueFilter = new QFilter("value", "in", idList);
		// The copy keeps the joined set available for the multi-value pass below, which filters
		// the original; on an early return the original is closed here.
		try(DataSet valueDataSet = detailJoinDataSet.copy().filter(valueFilter.toString())){
			if (!valueDataSet.isEmpty()) {
				detailJoinDataSet.close();
				return true;
			}
		}

		// Cells holding several ids separated by "、" cannot pass the IN test, so they are split
		// and checked piece by piece; for ids [101, 205], a value "300、205" counts as a hit.
		QFilter multiValueFilter = new QFilter("value", "like", "%、%");
		try(DataSet multiValueDataSet = detailJoinDataSet.filter(multiValueFilter.toString())){
			Row row = null;
			while (multiValueDataSet.hasNext()) {
				row = multiValueDataSet.next();
				String value = row.getString("value");
				if (StringUtil.isNotEmpty(value)) {
					boolean contains = Stream.of(value.split("、")).anyMatch(idList::contains);
					if (contains) {
						return true;
					}
				}
			}
		}
		return false;
	}
	

	private static void checkSingleReferenceByModel(String entityName, List<Long> ids, String modelId,
			MultiTableEnum multiTableEnum, Map<Long, Boolean> result) {
		List<String> idList = ids.stream().map(v -> String.valueOf(v)).collect(Collectors.toList());
		DataSet detailJoinDataSet = getRows(entityName, modelId, multiTableEnum);
		QFilter valueFilter = new QFilter("value", "in", idList);
		try(DataSet valueDataSet = detailJoinDataSet.copy().filter(valueFilter.toString())){
			Row row = null;
			while (valueDataSet.hasNext()) {
				row = valueDataSet.next();
				String value = row.getString("value");
				// Each value here passed the IN filter against idList, so it is the decimal form
				// of a requested id and parses back to the same Long key.
				Long id = Long.parseLong(value);
				result.put(id, true);
			}
		}
		QFilter multiValueFilter = new QFilter("value", "like", "%、%");
		try(DataSet multiValueDataSet = detailJoinDataSet.filter(multiValueFilter.toString())){
			Row row = null;
			while (multiValueDataSet.hasNext()) {
				row = multiValueDataSet.next();
				String value = row.getString("value");
				if (StringUtil.isNotEmpty(value)) {
					// Only the pieces equal to a requested id are kept, so other ids in the same
					// cell never enter the result.
					List<String> values = Stream.of(value.split("、")).filter(idList::contains).collect(Collectors.toList());
					for(String val : values) {
						Long id = Long.parseLong(val);
						result.put(id, true);
					}
				}
			}
		}
	}

	/**
	 * 获取申报表明细值
	 * @param entityName
	 * @param modelId
	 * @param multiTableEnum 
	 * @return
	 */
	private static DataSet getRows(String entityName, String modelId, MultiTableEnum multiTableEnum) {
		// The chain narrows in steps: first the type-5 styles in this model whose formula names
		// the entity, then the template and report item that use each style, then the enabled
		// report items with their row and column, then the declaration main rows built on that
		// template, and last the detail cells at that main id, row and column. Only the value
		// column is returned.
		QFilter modelFilter = new QFilter("model", "=", Long.parseLong(modelId));
		String matchKey = String.format(MATCH_ENTITY_KEY, entityName);
		String styleSelectFields = "id";
		QFilter styleFilter = new QFilter("celltype", "=", "5");
		styleFilter.and(modelFilter);
		styleFilter.and(new QFilter("formula", "like", "%" + matchKey + "%"));
		DataSet styleDataSet = QueryServiceHelper.queryDataSet(MultiBaseDataService.class.getName(),
				"tpo_rule_style", styleSelectFields, new QFilter[] { styleFilter }, "id");
		String tstyleSelectFields = "template.id,reportitem.id,formula.id";
		QFilter tstyleFilter = modelFilter.copy();
		DataSet tstyleDataSet = QueryServiceHelper.queryDataSet(MultiBaseDataService.class.getName(),
				"tpo_template_rule_style", tstyleSelectFields, new QFilter[] { tstyleFilter },
				"id");
		DataSet tstyleJoinDataSet = styleDataSet.join(tstyleDataSet).on("id", "formula.id").select(new String[] { "template.id", "reportitem.id" }).finish();
		String itemSelectFields = "id,row.id,col.id";
		QFilter itemFilter = new QFilter("enable", "=", "1");
		itemFilter.and(modelFilter);
		DataSet itemDataSet = QueryServiceHelper.queryDataSet(MultiBaseDataService.class.getName(),
				"tpo_report_item", itemSelectFields, new QFilter[] { itemFilter }, "id");
		DataSet itemJoinDataSet = tstyleJoinDataSet.join(itemDataSet).on("reportitem.id", "id").select(new String[] { "row.id", "col.id", "template.id" }).finish();
		
		String mainSelectFields = "id mainid,templateid.id templateid";
		QFilter mainFilter = new QFilter("1", "=", 1);
		DataSet mainDataSet = QueryServiceHelper.queryDataSet(MultiBaseDataService.class.getName(),
				multiTableEnum.getDeclareMainTable(), mainSelectFields, new QFilter[] { mainFilter },
				"id");
		DataSet mainJoinDataSet = itemJoinDataSet.join(mainDataSet).on("template.id", "templateid").select(new String[] { "mainid","row.id","col.id","template.id" }).finish();
		
		String detailSelectFields = "id,entryid,row.id rowid,column.id columnid,value";
		QFilter detailFilter = new QFilter("1", "=", 1);
		DataSet detailDataSet = QueryServiceHelper.queryDataSet(MultiBaseDataService.class.getName(),
				multiTableEnum.getDeclareDetailTabled(), detailSelectFields, new QFilter[] { detailFilter },
				"id");
		// A detail cell joins only when all three keys agree: its entryid equals the main row id,
		// and its row and column equal the report item's.
		return mainJoinDataSet.join(detailDataSet).on("mainid", "entryid").on("row.id", "rowid").on("col.id", "columnid").select(new String[] {"value"}).finish();
	}
	
	
	/**
	 * 根据业务模型编码获取模型id
	 * @param number
	 * @return
	 */
	public static Long queryModelIdByNumber(String number) {
		QFilter qFilter = new QFilter("number", "=", number);
		DynamicObject d = BusinessDataServiceHelper.loadSingle("tpo_model", "id", qFilter.toArray());
		// 0L signals that no model has this number.
		if (d == null) {
			return 0L;
		} else {
			return d.getLong("id");
		}
	}

}
