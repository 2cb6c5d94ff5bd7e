/*
 * Reads declaration main rows, either from a table chosen at runtime through DeclareTable or from
 * the fixed TSCOO1 main table of MultiTableEnum. For the TSCOO1 table, loaded rows with a
 * non-blank sourcebillno are dropped. This happens both in queryDeclareMainByIds and in
 * queryDeclareMainTable, whose filter doSetDeclareMainTableQFilter builds from the DTO fields that
 * are set. getModelVersionByIds reads the same sourcebillno field to label each row with a model
 * version, and no state is kept between calls.
 */
package kd.taxc.tpo.business.multidideclare;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.DeclareMainTableQueryDto;
import kd.taxc.bdtaxr.common.dto.DeclareTable;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.enums.tpo.ModelVersionEnum;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.utils.ObjectUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * @Description 申报表主表服务类
 */
public class MultiDeclareMainService {

	/**
	 * 查明细主表id by 过滤条件
	 * @param declareTable
	 * @param filterList
	 * @return
	 */
	public static Long queryDeclareMainId(DeclareTable declareTable,List<QFilter> filterList) {
		// A null DeclareTable short-circuits to 0L, the same value returned when no row matches.
		if(declareTable == null)
			return 0L;
		DynamicObject main = QueryServiceHelper.queryOne(declareTable.getMainTable(), "id", filterList.toArray(new QFilter[0]));
		return main == null? 0L:main.getLong("id");
	}

	/**
	 * 查询申报主表 by id
	 * @param declareTable
	 * @param sbbId
	 * @return
	 */
	public static DynamicObject queryDeclareMainById(DeclareTable declareTable,Long sbbId) {
		// A null DeclareTable returns null without querying.
		if(declareTable == null)
			return null;
		return BusinessDataServiceHelper.loadSingle(sbbId, declareTable.getMainTable());
	}

	/**
	 * 查询申报主表 by ids
	 * @param declareTable
	 * @param sbbIds
	 * @return
	 */
	public static DynamicObject[] queryDeclareMainByIds(DeclareTable declareTable,List<Long> sbbIds){
		// A null DeclareTable gives null here, while the TSCOO1 branch below gives an empty array
		// when nothing loads.
		if(declareTable == null)
			return null;
		
		// Only this main table is filtered on sourcebillno; for any other table all loaded rows
		// are returned as they are. For example, ids [1, 2, 3] where only row 2 has a sourcebillno
		// give rows 1 and 3.
		if(MultiTableEnum.TSCOO1.getDeclareMainTable().equals(declareTable.getMainTable())) {
			DynamicObject[] declares = BusinessDataServiceHelper.load(sbbIds.toArray(), EntityMetadataCache.getDataEntityType(declareTable.getMainTable()));
			if(declares!=null&&declares.length>0) {
				List<DynamicObject> result = Arrays.stream(declares).filter(v -> StringUtil.isBlank(v.getString("sourcebillno"))).collect(Collectors.toList());
				return result.toArray(new DynamicObject[result.size()]);
			}else {
				return new DynamicObject[0];
			}
		}else {
			return BusinessDataServiceHelper.load(sbbIds.toArray(), EntityMetadataCache.getDataEntityType(declareTable.getMainTable()));
		}

	}

	/**
	 * 自定义查询申报主表信息
	 * 
	 * @param queryDto
	 * @return
	 */
	public static DynamicObject[] queryDeclareMainTable(DeclareMainTableQueryDto queryDto) {

		QFilter filter = doSetDeclareMainTableQFilter(queryDto);

		// The table is always the TSCOO1 main table, whatever the DTO holds, and the sourcebillno
		// filter below is applied after loading, not in the database query.
		String selectProperties = MetadataUtil.getAllFieldToQuery(MultiTableEnum.TSCOO1.getDeclareMainTable());
		DynamicObject[] declares = BusinessDataServiceHelper.load(MultiTableEnum.TSCOO1.getDeclareMainTable(), selectProperties, new QFilter[] { filter });
		if(declares!=null&&declares.length>0) {
			List<DynamicObject> result = Arrays.stream(declares).filter(v -> StringUtil.isBlank(v.getString("sourcebillno"))).collect(Collectors.toList());
			return result.toArray(new DynamicObject[result.size()]);
		}else {
			return new DynamicObject[0];
		}
	}

	/**
	 * 自定义查询申报主表 设置过滤条件
	 * 
	 * @param queryDto
	 * @return
	 */
	private static QFilter doSetDeclareMainTableQFilter(DeclareMainTableQueryDto queryDto) {
		QFilter filter = new QFilter("1", "=", 1);
		
		if(CollectionUtils.isNotEmpty(queryDto.getOrgIds())) {
			filter.and(new QFilter("org.id", "in", queryDto.getOrgIds()));
		}
		if(CollectionUtils.isNotEmpty(queryDto.getTypes())) {
			// Types are matched against the number of the templatetype reference, not against a
			// plain type field.
			filter.and(new QFilter("templatetype.number", "in", queryDto.getTypes()));
		}
		//创建时间区间
		if(ObjectUtils.isNotEmpty(queryDto.getCreateTime())&&queryDto.getCreateTime().length>1) {
			if(queryDto.getCreateTime()[0]!=null) {
				filter.and(new QFilter("createtime",">=", queryDto.getCreateTime()[0]));
			}
			if(queryDto.getCreateTime()[1]!=null) {
				filter.and(new QFilter("createtime","<=", queryDto.getCreateTime()[1]));
			}
		}
		if(ObjectUtils.isNotEmpty(queryDto.getSbsq())&&queryDto.getSbsq().length>1) {
			if(queryDto.getSbsq()[0]!=null) {
				filter.and(new QFilter("skssqq",">=", queryDto.getSbsq()[0]));
			}
			if(queryDto.getSbsq()[1]!=null) {
				// The declaration-period range bounds skssqq on both sides.
				filter.and(new QFilter("skssqq","<=", queryDto.getSbsq()[1]));
			}
		}
		if(ObjectUtils.isNotEmpty(queryDto.getSbrq())&&queryDto.getSbrq().length>1) {
			if(queryDto.getSbrq()[0]!=null) {
				filter.and(new QFilter("sbrq",">=", queryDto.getSbrq()[0]));
			}
			if(queryDto.getSbrq()[1]!=null) {
				filter.and(new QFilter("sbrq","<=", queryDto.getSbrq()[1]));
			}
		}
		
		if(ObjectUtils.isNotEmpty(queryDto.getPayDate())&&queryDto.getPayDate().length>1) {
			if(queryDto.getPayDate()[0]!=null) {
				filter.and(new QFilter("paydate",">=", queryDto.getPayDate()[0]));
			}
			if(queryDto.getPayDate()[1]!=null) {
				filter.and(new QFilter("paydate","<=", queryDto.getPayDate()[1]));
			}
		}
		
		if(CollectionUtils.isNotEmpty(queryDto.getBillStatus())) {
			filter.and(new QFilter("billstatus","in", queryDto.getBillStatus()));
		}
		if(CollectionUtils.isNotEmpty(queryDto.getDeclareStatus())) {
			filter.and(new QFilter("declarestatus","in", queryDto.getDeclareStatus()));
		}
		if(CollectionUtils.isNotEmpty(queryDto.getPayStatus())) {
			filter.and(new QFilter("paystatus","in", queryDto.getPayStatus()));
		}
		
		return filter;
	}
	
	/**
	 * 获取申报表主表版本
	 * @param ids
	 * @return
	 */
	public static Map<Long, String> getModelVersionByIds(List<Long> ids){
		QFilter filter = new QFilter("id", "in", ids);
		DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(MultiTableEnum.TSCOO1.getDeclareMainTable(), "id,sourcebillno", new QFilter[] { filter });
		// A blank sourcebillno maps to MODEL3 and any other value to MODEL2, so MODEL3 marks the
		// same rows that queryDeclareMainByIds keeps for this table; ids that are not found are
		// missing from the map.
		return dynamicObjects.stream().collect(Collectors.toMap(k -> k.getLong("id"), v -> StringUtil.isBlank(v.getString("sourcebillno"))?ModelVersionEnum.MODEL3.getVersion():ModelVersionEnum.MODEL2.getVersion()));
	}


}
