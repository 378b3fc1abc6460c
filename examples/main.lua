-- A Corona app's script that uses every job of the plug-in and prints what each listener gets.
local fortumo = require "plugin.fortumo"

local function show(label, event)
  local fields = {}
  for name, value in pairs(event) do
    if name ~= "payments" then fields[#fields + 1] = name .. "=" .. tostring(value) end
  end
  table.sort(fields)
  print(label .. ": " .. table.concat(fields, ", "))
  for i, payment in ipairs(event.payments or {}) do show(label .. " payment " .. i, payment) end
end

fortumo.init(function(event) show("status listener", event) end)

local request = {}
fortumo.setService(request, "service-1", "secret-1")
fortumo.setDisplayString(request, "Gold coins")
fortumo.setProductName(request, "gold")
fortumo.setPriceAmount(request, "0.99")
fortumo.setPriceCurrency(request, "EUR")
fortumo.setCreditsMultiplier(request, 2)
fortumo.setIcon(request, 1)
fortumo.setType(request, 1)
fortumo.setConsumable(request, true)

fortumo.makePayment(request, function(event)
  show("completion listener", event)
  -- no completion listener: this payment's event goes to the status listener
  fortumo.makePayment(request)
  fortumo.findService("service-1", "secret-1", function(e) show("findService", e) end)
  fortumo.findPaymentHistory("service-1", "secret-1", function(e) show("findPaymentHistory", e) end)
  fortumo.findPayment("service-1", "secret-1", "gold", function(e) show("findPayment", e) end)
end)
