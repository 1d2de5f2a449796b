/*
 * The back-end replacement's functions, each doing its work on CourierServer's state. See
 * CourierServer for the protocol.
 */
package server;

import static server.CourierServer.find;
import static server.CourierServer.nothingNew;
import static server.CourierServer.ok;
import static server.CourierServer.param;
import static server.CourierServer.refuse;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

final class Functions {

	static void register(final CourierServer s) {
		// ---- Config
		s.function("GetAppVersionOrGray", p -> {
			param(p, "AppType");
			JsonObject version = s.version.deepCopy();
			version.addProperty("AppFile", CourierServer.FILE_HOST + version.get("AppFile").getAsString());
			JsonArray result = new JsonArray();
			result.add(version);
			return ok("", result);
		});
		s.function("GetAppConfig", p -> ok("", s.config.deepCopy()));

		// ---- account
		s.function("CheckCourierLogin", p -> {
			JsonObject courier = s.courierByCode(param(p, "CourierCode"));
			if (courier == null) {
				return refuse("该手机号未注册");
			}
			if (!courier.get("Password").getAsString().equals(param(p, "Password"))) {
				return refuse("密码错误");
			}
			courier.addProperty("XinGeToken", p.has("XinGeToken") ? p.get("XinGeToken").getAsString() : "");
			JsonObject user = new JsonObject();
			for (String key : new String[] { "CourierId", "CourierName", "CourierType", "CompanyId", "Status" }) {
				user.add(key, courier.get(key));
			}
			String avatar = courier.get("Avatar").getAsString();
			user.addProperty("Avatar", avatar.isEmpty() ? "" : CourierServer.FILE_HOST + avatar);
			user.addProperty("CompanyName", s.companyName(courier.get("CompanyId").getAsString()));
			JsonArray result = new JsonArray();
			result.add(user);
			return ok("登录成功", result);
		});
		s.function("GetPhoneCodeByPhone", p -> {
			String phone = param(p, "Phone");
			boolean registered = s.courierByCode(phone) != null;
			// with the Config class it is for a forgotten password, without it for registration
			if ("Config".equals(p.get("_Class").isJsonNull() ? null : p.get("_Class").getAsString())) {
				if (!registered) {
					return refuse("该手机号未注册");
				}
			} else if (registered) {
				return refuse("该手机号已注册");
			}
			String code = s.newCode();
			s.codes.put(phone, code);
			JsonObject sent = new JsonObject();
			sent.addProperty("Code", code);
			JsonArray result = new JsonArray();
			result.add(sent);
			return ok("验证码已发送", result);
		});
		s.function("VerificationRegisterCode", p -> codeMatches(s, param(p, "Phone"), param(p, "VerCode"))
				? ok("验证成功", new JsonArray()) : refuse("验证码错误"));
		s.function("GetCourierCompanies", p -> ok("", s.companies.deepCopy()));
		s.function("CouriersRegister", p -> {
			String phone = param(p, "CourierCode");
			if (!codeMatches(s, phone, param(p, "VerCode"))) {
				return refuse("验证码错误");
			}
			if (s.courierByCode(phone) != null) {
				return refuse("该手机号已注册");
			}
			String companyId = param(p, "CompanyId");
			if (find(s.companies, "CompanyId", companyId) == null) {
				return refuse("公司不存在");
			}
			JsonObject courier = new JsonObject();
			courier.addProperty("CourierId", s.newId());
			courier.addProperty("CourierCode", phone);
			courier.addProperty("Password", param(p, "Password"));
			courier.addProperty("CourierName", param(p, "CourierName"));
			courier.addProperty("CourierType", Integer.parseInt(param(p, "CourierType")));
			courier.addProperty("CompanyId", companyId);
			courier.addProperty("ManagerMobile", param(p, "ManagerMobile"));
			courier.addProperty("ServiceType", param(p, "ServiceType"));
			courier.addProperty("Status", false);
			// a photo comes as Base64 and is kept as a file of the app's file host
			JsonElement photo = p.get("Avatar");
			String avatar = photo == null || photo.isJsonNull() ? "" : "/files/" + courier.get("CourierId").getAsString() + ".jpg";
			if (!avatar.isEmpty()) {
				s.files.put(avatar, Base64.getDecoder().decode(photo.getAsString()));
			}
			courier.addProperty("Avatar", avatar);
			courier.addProperty("ServerPoint", 5);
			s.couriers.add(courier);
			s.codes.remove(phone);
			return ok("注册成功，请等待审核", new JsonArray());
		});
		s.function("UpdatePhonePsd", p -> {
			String phone = param(p, "Phone");
			JsonObject courier = s.courierByCode(phone);
			if (courier == null) {
				return refuse("该手机号未注册");
			}
			if (!codeMatches(s, phone, param(p, "PhoneCode"))) {
				return refuse("验证码错误");
			}
			courier.addProperty("Password", param(p, "NewPsd"));
			s.codes.remove(phone);
			return ok("密码重置成功", new JsonArray());
		});
		s.function("CourierModifyPassword", p -> {
			JsonObject courier = s.courierByCode(param(p, "CourierCode"));
			if (courier == null || !courier.get("Password").getAsString().equals(param(p, "OldPassword"))) {
				return refuse("原密码错误");
			}
			courier.addProperty("Password", param(p, "Password"));
			return ok("密码修改成功", new JsonArray());
		});

		// ---- duty
		s.function("CourierStartActivity", p -> {
			String courierId = param(p, "CourierId");
			if (s.courierById(courierId) == null) {
				return refuse("快递员不存在");
			}
			String activityId = s.newId();
			s.sessions.put(activityId, courierId);
			return ok("上班成功", new JsonPrimitive(activityId));
		});
		s.function("CourierEndActivity", p -> {
			String activityId = p.has("ActivityId") && !p.get("ActivityId").isJsonNull() ? p.get("ActivityId").getAsString() : "";
			if (!param(p, "CourierId").equals(s.sessions.get(activityId))) {
				return refuse("没有上班记录");
			}
			s.sessions.remove(activityId);
			return ok("下班成功", new JsonArray());
		});
		// both answer the waiting orders that the courier was not told of yet
		s.function("GetTimeOrder", p -> ok("", fresh(s, param(p, "CourierId"), Integer.parseInt(param(p, "ServiceType")),
				Integer.parseInt(param(p, "IsAppointment")))));
		s.function("GetTimeOrderSimplify", p -> {
			// sBuffer is "CourierId,IsAppointment,ServiceType"
			String[] parts = param(p, "sBuffer").split(",");
			if (parts.length < 3) {
				return CourierServer.error("sBuffer 格式错误");
			}
			JsonArray fresh = fresh(s, parts[0], Integer.parseInt(parts[2]), Integer.parseInt(parts[1]));
			return fresh.size() == 0 ? nothingNew() : ok("", fresh);
		});
		s.function("ContendForOrder", p -> {
			String courierId = param(p, "CourierId");
			if (!p.has("OrderId") || !p.get("OrderId").isJsonArray()) {
				throw new CourierServer.MissingParameter("OrderId");
			}
			JsonArray result = new JsonArray();
			for (JsonElement id : p.getAsJsonArray("OrderId")) {
				JsonObject order = s.order(id.getAsString());
				boolean success = order != null && order.get("OrderStatus").getAsInt() == 1;
				if (success) {
					order.addProperty("OrderStatus", 3);
					order.addProperty("CourierId", courierId);
					order.addProperty("CourierGetTime", CourierServer.now());
				}
				JsonObject grab = new JsonObject();
				grab.add("OrderId", id);
				grab.addProperty("IsSuccess", success);
				result.add(grab);
			}
			return ok("", result);
		});
		s.function("AddCourierTracking", p -> {
			JsonObject point = new JsonObject();
			point.addProperty("CourierId", param(p, "CourierId"));
			point.addProperty("TrackingX", param(p, "TrackingX"));
			point.addProperty("TrackingY", param(p, "TrackingY"));
			point.addProperty("Address", p.has("Address") && !p.get("Address").isJsonNull() ? p.get("Address").getAsString() : "");
			s.tracking.add(point);
			return ok("", new JsonArray());
		});
		s.function("GetSameCompanyCouriers", p -> {
			JsonObject me = s.courierById(param(p, "CourierId"));
			if (me == null) {
				return refuse("快递员不存在");
			}
			JsonArray list = new JsonArray();
			for (JsonElement element : s.couriers) {
				JsonObject other = element.getAsJsonObject();
				if (other != me && other.get("CompanyId").equals(me.get("CompanyId")) && other.get("Status").getAsBoolean()) {
					JsonObject item = new JsonObject();
					item.add("CourierId", other.get("CourierId"));
					item.add("CourierName", other.get("CourierName"));
					list.add(item);
				}
			}
			JsonObject result = new JsonObject();
			result.add("CourierList", list);
			return ok("", result);
		});
		s.function("CourierTransferOrder", p -> {
			JsonObject order = s.order(param(p, "OrderId"));
			JsonObject to = s.courierById(param(p, "ToCourierId"));
			if (order == null || !order.has("CourierId")) {
				return refuse("订单不存在或未被抢");
			}
			JsonObject from = s.courierById(order.get("CourierId").getAsString());
			if (to == null || to == from || !to.get("CompanyId").equals(from.get("CompanyId"))) {
				return refuse("只能转给同公司的其他快递员");
			}
			order.add("CourierId", to.get("CourierId"));
			return ok("转单成功", new JsonArray());
		});

		// ---- my orders and the rest
		s.function("CourierOrders", p -> {
			String type = param(p, "Type");
			int page = Math.max(1, Integer.parseInt(param(p, "PageIndex")));
			List<JsonObject> mine = ordersOf(s, param(p, "CourierId"));
			List<JsonObject> listed = new ArrayList<>();
			long dayAgo = System.currentTimeMillis() - 24L * 60 * 60 * 1000;
			for (JsonObject order : mine) {
				int status = order.get("OrderStatus").getAsInt();
				boolean include = "1".equals(type) ? status == 3 || status == 4
						: "2".equals(type) ? parse(order.get("CourierGetTime").getAsString()) >= dayAgo
						: status == 5;
				if (include) {
					listed.add(withStatusText(order));
				}
			}
			JsonArray page_ = new JsonArray();
			for (int i = (page - 1) * CourierServer.ORDER_PAGE; i < Math.min(listed.size(), page * CourierServer.ORDER_PAGE); i++) {
				page_.add(listed.get(i));
			}
			JsonObject result = new JsonObject();
			result.add("cLst", page_);
			result.addProperty("CountNumber", listed.size());
			result.addProperty("TotalCountNumber", mine.size());
			return ok("", result);
		});
		s.function("CouriesConfirmOrder", p -> {
			JsonObject order = s.order(param(p, "OrderId"));
			if (order == null || !param(p, "CourierId").equals(order.has("CourierId") ? order.get("CourierId").getAsString() : "")
					|| order.get("OrderStatus").getAsInt() != 3) {
				return refuse("该订单不能确认取件");
			}
			order.addProperty("OrderStatus", 4);
			JsonArray result = new JsonArray();
			result.add(withStatusText(order));
			return ok("确认取件成功", result);
		});
		s.function("CourierDelivery", p -> {
			JsonObject order = s.order(param(p, "OrderId"));
			int status = order == null ? 0 : order.get("OrderStatus").getAsInt();
			if (status != 4 && status != 7) {
				return refuse("该订单不能确认送达");
			}
			order.addProperty("OrderStatus", 5);
			JsonArray result = new JsonArray();
			result.add(withStatusText(order));
			return ok("确认送达成功", result);
		});
		s.function("GetCourierTotal", p -> {
			JsonObject me = s.courierById(param(p, "CourierId"));
			if (me == null) {
				return refuse("快递员不存在");
			}
			int served = 0;
			for (JsonObject order : ordersOf(s, me.get("CourierId").getAsString())) {
				if (order.get("OrderStatus").getAsInt() == 5) {
					served++;
				}
			}
			int ranking = 1;
			for (JsonElement other : s.couriers) {
				if (other.getAsJsonObject().get("ServerPoint").getAsInt() > me.get("ServerPoint").getAsInt()) {
					ranking++;
				}
			}
			JsonObject total = new JsonObject();
			total.add("CourierName", me.get("CourierName"));
			total.addProperty("ServerCount", served);
			total.add("ServerPoint", me.get("ServerPoint"));
			total.addProperty("Ranking", ranking);
			return ok("", total);
		});
		s.function("GetNoticeList", p -> {
			int page = Math.max(1, Integer.parseInt(param(p, "PageIndex")));
			JsonArray result = new JsonArray();
			for (int i = (page - 1) * CourierServer.NOTICE_PAGE; i < Math.min(s.notices.size(), page * CourierServer.NOTICE_PAGE); i++) {
				result.add(s.notices.get(i));
			}
			return ok("", result);
		});
		s.function("ProblemDelivery", p -> {
			JsonObject problem = new JsonObject();
			for (String key : new String[] { "CourierId", "ProblemId", "ProblemContent", "Phone" }) {
				problem.addProperty(key, param(p, key));
			}
			s.problems.add(problem);
			return ok("问题已提交", new JsonArray());
		});
		s.function("InsertPopularizeExpress", p -> {
			String phone = param(p, "RecommendPhone");
			String userType = param(p, "UserType");
			param(p, "CourierId");
			if (s.recommended.containsKey(phone + "/" + userType)) {
				return ok("该手机号已被推荐", new JsonPrimitive("2"));
			}
			s.recommended.put(phone + "/" + userType, param(p, "CourierId"));
			return ok("推荐成功", new JsonPrimitive("3"));
		});
		s.function("PostAdvice", p -> {
			String text = param(p, "Context");
			if (text.trim().isEmpty()) {
				return refuse("反馈内容不能为空");
			}
			JsonObject item = new JsonObject();
			item.addProperty("UserId", param(p, "UserId"));
			item.addProperty("Context", text);
			s.advice.add(item);
			return ok("感谢您的反馈", new JsonArray());
		});
	}

	private static boolean codeMatches(CourierServer s, String phone, String code) {
		return code.equals(s.codes.get(phone));
	}

	/** waiting orders; serviceType 0 is all, isAppointment 0 all, 1 appointments, 2 immediate */
	private static JsonArray waiting(CourierServer s, int serviceType, int isAppointment) {
		JsonArray result = new JsonArray();
		for (JsonElement element : s.orders) {
			JsonObject order = element.getAsJsonObject();
			int orderType = order.get("OrderType").getAsInt();
			if (order.get("OrderStatus").getAsInt() == 1
					&& (serviceType == 0 || serviceType == order.get("ServiceType").getAsInt())
					&& (isAppointment == 0 || (isAppointment == 1 ? orderType == 2 : orderType == 1))) {
				result.add(order.deepCopy());
			}
		}
		return result;
	}

	private static JsonArray fresh(CourierServer s, String courierId, int serviceType, int isAppointment) {
		List<String> told = s.told.computeIfAbsent(courierId, k -> new ArrayList<>());
		JsonArray fresh = new JsonArray();
		for (JsonElement order : waiting(s, serviceType, isAppointment)) {
			String id = order.getAsJsonObject().get("OrderId").getAsString();
			if (!told.contains(id)) {
				told.add(id);
				fresh.add(order);
			}
		}
		return fresh;
	}

	private static List<JsonObject> ordersOf(CourierServer s, String courierId) {
		List<JsonObject> mine = new ArrayList<>();
		for (JsonElement element : s.orders) {
			JsonObject order = element.getAsJsonObject();
			if (order.has("CourierId") && courierId.equals(order.get("CourierId").getAsString())) {
				mine.add(order);
			}
		}
		return mine;
	}

	private static JsonObject withStatusText(JsonObject order) {
		JsonObject copy = order.deepCopy();
		int status = order.get("OrderStatus").getAsInt();
		copy.addProperty("StrOrderStatus", status == 3 ? "待取件" : status == 4 ? "配送中" : status == 5 ? "已送达" : "待抢");
		return copy;
	}

	private static long parse(String time) {
		try {
			return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (java.text.ParseException e) {
			return 0;
		}
	}
}
