/*
 * Loads and filters rows of the tcvat_nsrxx declaration main entity. queryDeclareMain builds a
 * filter for the tax type through doSetQysdsNxxFilters and loads the matching rows.
 * queryLastDeclareMainWithinTaxPeriod narrows those rows to one declaration, taking an exact
 * period match first and otherwise the latest end date. queryDeclareMainTable instead builds a
 * filter from whichever fields of a query DTO are set, and loads every field. The other methods
 * look up rows by id or by caller-supplied filters, or report a model version per id, and none of
 * them keep state between calls.
 */
package kd.taxc.tpo.business.declare;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.DeclareMainDataParamsDto;
import kd.taxc.bdtaxr.common.dto.DeclareMainTableQueryDto;
import kd.taxc.bdtaxr.common.enums.tpo.ModelVersionEnum;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;
import kd.taxc.bdtaxr.common.utils.ObjectUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * @Description 企业所得税年度纳税申报主表服务类
 *
 */
public class NxxDeclareMainService {

	/**
	 * 根据税种查询主表
	 * 
	 * @param mainParams
	 *            筛选条件
	 * @return DynamicObject[]
	 */
	public static DynamicObject[] queryDeclareMain(DeclareMainDataParamsDto mainParams) {
		QFilter[] qFilters;
		// Only "qysds" gets conditions; any other tax type yields an empty filter array, so the
		// load is not limited by org, period or type.
		switch (mainParams.getTaxType()) {
		case "qysds":
			qFilters = doSetQysdsNxxFilters(mainParams);
			break;
		default:
			qFilters = new QFilter[] {};
		}
		return BusinessDataServiceHelper.load("tcvat_nsrxx",
				"id,org,skssqq,skssqz,type,billstatus", qFilters);
	}

	/**
	 * 查明细主表id by 过滤条件
	 * 
	 * @param filterList
	 * @return
	 */
	public static Long queryDeclareMainId(List<QFilter> filterList) {
		DynamicObject obj = QueryServiceHelper.queryOne("tcvat_nsrxx", "id",
				filterList.toArray(new QFilter[0]));
		// 0L stands for no match, so callers test for zero rather than null.
		return obj == null ? 0L : obj.getLong("id");
	}

	/**
	 * 查询申报主表 by id
	 * 
	 * @param sbbId
	 * @return
	 */
	public static DynamicObject queryDeclareMainById(Long sbbId) {
		return BusinessDataServiceHelper.loadSingle(sbbId, "tcvat_nsrxx");
	}

	/**
	 * 查询申报主表 by ids
	 * 
	 * @param sbbIds
	 * @return
	 */
	public static DynamicObject[] queryDeclareMainByIds(List<Long> sbbIds) {
		return BusinessDataServiceHelper.load(sbbIds.toArray(),
				EntityMetadataCache.getDataEntityType("tcvat_nsrxx"));
	}


	/**
	 * 设置qysds年度过滤条件
	 * 
	 * @param mainParams
	 *            筛选条件
	 * @return
	 */
	private static QFilter[] doSetQysdsNxxFilters(DeclareMainDataParamsDto mainParams) {
		// 设置过滤条件
		QFilter orgFilter = new QFilter("org", "=", mainParams.getOrgId());
		// The declaration must lie inside the requested range: its start no earlier than
		// getStartDate and its end no later than getEndDate. A January–December range matches an
		// April–June row but not one ending the following January.
		QFilter dateFilter = new QFilter("skssqq", ">=", mainParams.getStartDate())
				.and(new QFilter("skssqz", "<=", mainParams.getEndDate()));
		QFilter typeFilter = new QFilter("type", "=", mainParams.getDeclareType());
		return new QFilter[] { orgFilter, dateFilter, typeFilter };

	}

	/**
	 * 获取上一次申报表主表：优先取税款所属期与条件完全一致的，否则取结束时间最大的申报表
	 * 
	 * @param mainParams
	 * @return
	 */
	public static DynamicObject queryLastDeclareMainWithinTaxPeriod(DeclareMainDataParamsDto mainParams) {
		DynamicObject[] mainObjs = queryDeclareMain(mainParams);
		// Null, not an empty array, signals that no declaration falls in the range.
		if (mainObjs.length == 0) {
			return null;
		}
		// 查找其中开始日期与结束日期都相同的那个
		Optional<DynamicObject> first = Arrays.stream(mainObjs).filter(o -> isTaxPeriodEquals(mainParams, o))
				.findFirst();
		// An exact period match wins even when another row in range ends later.
		if (first.isPresent()) {
			return first.get();
		}

		// 如果没有完全匹配，遍历找出最大时间的
		DynamicObject mainObj = mainObjs[0];
		// Starting from the first row, a row replaces the current pick only when its skssqz is
		// strictly later, so on ties the earlier-loaded row is kept; end dates March, June, June
		// give the first June row.
		for (DynamicObject obj : mainObjs) {
			if (obj.getDate("skssqz").after(mainObj.getDate("skssqz"))) {
				mainObj = obj;
			}
		}
		return mainObj;
	}

	/**
	 * 判断申报表与搜索条件的时间范围是否一致
	 * 
	 * @param mainParams
	 * @param obj
	 * @return
	 */
	private static boolean isTaxPeriodEquals(DeclareMainDataParamsDto mainParams, DynamicObject obj) {
		// Date.equals compares exact millisecond values, so a stored date that differs from the
		// parameter only in time of day does not count as equal.
		return mainParams.getStartDate().equals(obj.getDate("skssqq"))
				&& mainParams.getEndDate().equals(obj.getDate("skssqz"));
	}

	/**
	 * 获取申报表主表版本
	 * 
	 * @param ids
	 * @return
	 */
	public static Map<Long, String> getModelVersionByIds(List<Long> ids) {
		QFilter filter = new QFilter("id", "in", ids);
		DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("tcvat_nsrxx", "id", new QFilter[] { filter });
		// Every id found in the table maps to the MODEL2 version; ids that are not in tcvat_nsrxx
		// are absent from the map rather than given a default.
		return dynamicObjects.stream().collect(
				Collectors.toMap(k -> k.getLong("id"), v -> ModelVersionEnum.MODEL2.getVersion()));
	}

	/**
	 * 自定义查询申报主表信息
	 * 
	 * @param queryDto
	 * @return
	 */
	public static DynamicObject[] queryDeclareMainTable(DeclareMainTableQueryDto queryDto) {

		QFilter filter = doSetDeclareMainTableQFilter(queryDto);

		String selectProperties = MetadataUtil.getAllFieldToQuery("tcvat_nsrxx");
		return BusinessDataServiceHelper.load("tcvat_nsrxx", selectProperties, new QFilter[] { filter });

	}

	/**
	 * 自定义查询申报主表 设置过滤条件
	 * 
	 * @param queryDto
	 * @return
	 */
	private static QFilter doSetDeclareMainTableQFilter(DeclareMainTableQueryDto queryDto) {
		// The always-true 1=1 seed lets each optional condition be ANDed on without treating the
		// first one specially; with every DTO field empty, the query matches all rows.
		QFilter filter = new QFilter("1", "=", 1);

		if (CollectionUtils.isNotEmpty(queryDto.getOrgIds())) {
			filter.and(new QFilter("org.id", "in", queryDto.getOrgIds()));
		}
		if (CollectionUtils.isNotEmpty(queryDto.getTypes())) {
			filter.and(new QFilter("type", "in", queryDto.getTypes()));
		}

		// 创建时间区间
		if (ObjectUtils.isNotEmpty(queryDto.getCreateTime()) && queryDto.getCreateTime().length > 1) {
			if (queryDto.getCreateTime()[0] != null) {
				filter.and(new QFilter("createtime", ">=", queryDto.getCreateTime()[0]));
			}
			if (queryDto.getCreateTime()[1] != null) {
				filter.and(new QFilter("createtime", "<=", queryDto.getCreateTime()[1]));
			}
		}
		if (ObjectUtils.isNotEmpty(queryDto.getSbsq()) && queryDto.getSbsq().length > 1) {
			if (queryDto.getSbsq()[0] != null) {
				filter.and(new QFilter("skssqq", ">=", queryDto.getSbsq()[0]));
			}
			if (queryDto.getSbsq()[1] != null) {
				// Both bounds of the declaration-period range apply to the period start skssqq.
				filter.and(new QFilter("skssqq", "<=", queryDto.getSbsq()[1]));
			}
		}
		if (ObjectUtils.isNotEmpty(queryDto.getSbrq()) && queryDto.getSbrq().length > 1) {
			if (queryDto.getSbrq()[0] != null) {
				filter.and(new QFilter("sbrq", ">=", queryDto.getSbrq()[0]));
			}
			if (queryDto.getSbrq()[1] != null) {
				filter.and(new QFilter("sbrq", "<=", queryDto.getSbrq()[1]));
			}
		}

		if (ObjectUtils.isNotEmpty(queryDto.getPayDate()) && queryDto.getPayDate().length > 1) {
			if (queryDto.getPayDate()[0] != null) {
				filter.and(new QFilter("paydate", ">=", queryDto.getPayDate()[0]));
			}
			if (queryDto.getPayDate()[1] != null) {
				filter.and(new QFilter("paydate", "<=", queryDto.getPayDate()[1]));
			}
		}

		if (CollectionUtils.isNotEmpty(queryDto.getBillStatus())) {
			filter.and(new QFilter("billstatus", "in", queryDto.getBillStatus()));
		}
		if (CollectionUtils.isNotEmpty(queryDto.getDeclareStatus())) {
			filter.and(new QFilter("declarestatus", "in", queryDto.getDeclareStatus()));
		}
		if (CollectionUtils.isNotEmpty(queryDto.getPayStatus())) {
			filter.and(new QFilter("paystatus", "in", queryDto.getPayStatus()));
		}

		return filter;
	}

}
